/* Stand-in of the native library libaxfbjni (SolbeMex.NTConverter) for running here:
 * byte[] <-> short[]/int[]/long[] conversions, little-endian (low byte first). */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* Java arrays in and out; n values of size bytes each. */
static void to_values(JNIEnv *env, jbyteArray in, void *out, jsize n, int size)
{
	jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
	for (jsize i = 0; i < n; i++) {
		uint64_t v = 0;
		for (int k = size - 1; k >= 0; k--)
			v = (v << 8) | (uint8_t)b[i * size + k];
		if (size == 2) ((int16_t *)out)[i] = (int16_t)v;
		else if (size == 4) ((int32_t *)out)[i] = (int32_t)v;
		else ((int64_t *)out)[i] = (int64_t)v;
	}
	(*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
}

static void to_bytes(JNIEnv *env, const void *in, jsize n, int size, jbyteArray out)
{
	jbyte *b = (*env)->GetByteArrayElements(env, out, NULL);
	for (jsize i = 0; i < n; i++) {
		uint64_t v = size == 2 ? (uint16_t)((const int16_t *)in)[i]
			: size == 4 ? (uint32_t)((const int32_t *)in)[i] : (uint64_t)((const int64_t *)in)[i];
		for (int k = 0; k < size; k++, v >>= 8)
			b[i * size + k] = (jbyte)(v & 0xFF);
	}
	(*env)->ReleaseByteArrayElements(env, out, b, 0);
}

/* The output array's length decides the count; the input must be at least as long. */
static jsize count(JNIEnv *env, jarray in, jsize inSize, jarray out, jsize outSize)
{
	jsize a = (*env)->GetArrayLength(env, in) / inSize, b = (*env)->GetArrayLength(env, out) / outSize;
	return a < b ? a : b;
}

#define FROM_BYTES(NAME, JTYPE, ARR, REGION, SIZE) \
JNIEXPORT void JNICALL Java_SolbeMex_NTConverter_##NAME(JNIEnv *env, jclass cls, jbyteArray in, ARR out) \
{ \
	jsize n = count(env, in, SIZE, out, 1); \
	JTYPE *tmp = malloc((n ? n : 1) * sizeof(JTYPE)); \
	to_values(env, in, tmp, n, SIZE); \
	(*env)->Set##REGION##ArrayRegion(env, out, 0, n, tmp); \
	free(tmp); \
}

#define TO_BYTES(NAME, JTYPE, ARR, REGION, SIZE) \
JNIEXPORT void JNICALL Java_SolbeMex_NTConverter_##NAME(JNIEnv *env, jclass cls, ARR in, jbyteArray out) \
{ \
	jsize n = count(env, in, 1, out, SIZE); \
	JTYPE *tmp = malloc((n ? n : 1) * sizeof(JTYPE)); \
	(*env)->Get##REGION##ArrayRegion(env, in, 0, n, tmp); \
	to_bytes(env, tmp, n, SIZE, out); \
	free(tmp); \
}

FROM_BYTES(ByteToInt16, jshort, jshortArray, Short, 2)
FROM_BYTES(ByteToInt32, jint, jintArray, Int, 4)
FROM_BYTES(ByteToInt64, jlong, jlongArray, Long, 8)
TO_BYTES(Int16ToByte, jshort, jshortArray, Short, 2)
TO_BYTES(Int32ToByte, jint, jintArray, Int, 4)
TO_BYTES(Int64ToByte, jlong, jlongArray, Long, 8)

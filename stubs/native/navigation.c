/*
 * Stand-in of the map engine libJNINavigation (com.gardafen.Navigation) for running here.
 * It is not a renderer: it keeps the map state (centre, zoom level, bitmap size) under a
 * mutex, maps screen (bitmap) pixels to lng/lat linearly and back, and paints the map
 * bitmap with one plain colour. Only the natives the app calls are defined.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>

#define LEVEL_MIN 1
#define LEVEL_MAX 16
#define MAP_COLOUR ((jint)0xFFF2EFE9)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static double cenLng = 116.397475, cenLat = 39.908649; /* CommonRes.LOCATION_X/Y */
static int level = 1, W = 480, H = 272;

/* degrees per bitmap pixel at the current level; call with lock held */
static double res(void) { return 1e-5 * ldexp(1.0, level - 1); }

static int clampLevel(int l) { return l < LEVEL_MIN ? LEVEL_MIN : l > LEVEL_MAX ? LEVEL_MAX : l; }

/* Bitmap methods through the object's own class (right class loader on any thread) */
static jint bmpInt(JNIEnv *env, jobject bmp, const char *name)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), name, "()I");
	return (*env)->CallIntMethod(env, bmp, m);
}

static void paint(JNIEnv *env, jobject bmp)
{
	if (bmp == NULL)
		return;
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "eraseColor", "(I)V");
	(*env)->CallVoidMethod(env, bmp, m, MAP_COLOUR);
}

static jdoubleArray doubles(JNIEnv *env, double a, double b)
{
	jdouble v[2] = { a, b };
	jdoubleArray r = (*env)->NewDoubleArray(env, 2);
	if (r != NULL)
		(*env)->SetDoubleArrayRegion(env, r, 0, 2, v);
	return r;
}

JNIEXPORT void JNICALL Java_com_gardafen_Navigation_systemInit(JNIEnv *env, jobject self, jstring path, jint w, jint h)
{
	pthread_mutex_lock(&lock);
	if (w > 0 && h > 0) {
		W = w;
		H = h;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jdoubleArray JNICALL Java_com_gardafen_Navigation_getEncryptPt(JNIEnv *env, jobject self, jdouble lng, jdouble lat)
{
	return doubles(env, lng, lat);
}

/* callers pass (bmp, auto, centre lng, centre lat, level, width, height, angle/scale, flag) */
JNIEXPORT void JNICALL Java_com_gardafen_Navigation_mapRefresh(JNIEnv *env, jobject self, jobject bmp, jboolean autoSize,
		jdouble lng, jdouble lat, jint lvl, jint w, jint h, jint angle, jint flag)
{
	int bw = w, bh = h;
	if (bmp != NULL) {
		bw = bmpInt(env, bmp, "getWidth");
		bh = bmpInt(env, bmp, "getHeight");
	}
	pthread_mutex_lock(&lock);
	cenLng = lng;
	cenLat = lat;
	level = clampLevel(lvl);
	if (bw > 0 && bh > 0) {
		W = bw;
		H = bh;
	}
	pthread_mutex_unlock(&lock);
	paint(env, bmp);
}

JNIEXPORT void JNICALL Java_com_gardafen_Navigation_mapMove(JNIEnv *env, jobject self, jobject bmp, jint dx, jint dy)
{
	pthread_mutex_lock(&lock);
	double r = res();
	cenLng += dx * r;
	cenLat -= dy * r; /* screen y points down */
	pthread_mutex_unlock(&lock);
	paint(env, bmp);
}

static void zoom(JNIEnv *env, jobject bmp, int step)
{
	pthread_mutex_lock(&lock);
	level = clampLevel(level + step);
	pthread_mutex_unlock(&lock);
	paint(env, bmp);
}

JNIEXPORT void JNICALL Java_com_gardafen_Navigation_mapZoomMax(JNIEnv *env, jobject self, jobject bmp)
{
	zoom(env, bmp, -1);
}

JNIEXPORT void JNICALL Java_com_gardafen_Navigation_mapZoomMin(JNIEnv *env, jobject self, jobject bmp)
{
	zoom(env, bmp, 1);
}

JNIEXPORT jdoubleArray JNICALL Java_com_gardafen_Navigation_screenPtToMapPt(JNIEnv *env, jobject self, jlong x, jlong y)
{
	pthread_mutex_lock(&lock);
	double r = res();
	double lng = cenLng + (x - W / 2.0) * r, lat = cenLat - (y - H / 2.0) * r;
	pthread_mutex_unlock(&lock);
	return doubles(env, lng, lat);
}

JNIEXPORT jlongArray JNICALL Java_com_gardafen_Navigation_mapPtToScreenPt(JNIEnv *env, jobject self, jdouble lng, jdouble lat)
{
	pthread_mutex_lock(&lock);
	double r = res();
	jlong v[2] = { llround(W / 2.0 + (lng - cenLng) / r), llround(H / 2.0 - (lat - cenLat) / r) };
	pthread_mutex_unlock(&lock);
	jlongArray a = (*env)->NewLongArray(env, 2);
	if (a != NULL)
		(*env)->SetLongArrayRegion(env, a, 0, 2, v);
	return a;
}

/* no road data: "" means unknown, the map keeps the previous name */
JNIEXPORT jstring JNICALL Java_com_gardafen_Navigation_getRoadName(JNIEnv *env, jobject self, jdouble lng, jdouble lat)
{
	return (*env)->NewStringUTF(env, "");
}

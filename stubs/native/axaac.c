/* Stand-in of the native library libaxaac (SolbeMex.Codec.AAC.AACEncoder / AACDecoder) for running
 * here: an FDK-AAC-like interface over libavcodec's AAC encoder and decoder.
 * PCM is 16-bit little-endian interleaved. The encoder writes ADTS frames (transport 2) or raw
 * AAC frames (transport 0); the decoder reads ADTS frames. Ids are FDK-AAC's AUDIO_OBJECT_TYPE
 * and TRANSPORT_TYPE values. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavutil/channel_layout.h>

#define TT_RAW 0
#define TT_ADTS 2

static const int sample_rates[] = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
	16000, 12000, 11025, 8000, 7350 };

typedef struct {
	AVCodecContext *ctx;
	AVFrame *frame;
	AVPacket *pkt;
	int transport, aot, sr_index, channels;
	uint8_t *pending;   /* PCM bytes (encoder) or partial ADTS bytes (decoder) waiting for more */
	int npending, cap;
} Codec;

static void codec_free(Codec *c)
{
	if (!c) return;
	avcodec_free_context(&c->ctx);
	av_frame_free(&c->frame);
	av_packet_free(&c->pkt);
	free(c->pending);
	free(c);
}

static void append(Codec *c, const uint8_t *p, int n)
{
	if (c->npending + n > c->cap) {
		c->cap = (c->npending + n) * 2;
		c->pending = realloc(c->pending, c->cap);
	}
	memcpy(c->pending + c->npending, p, n);
	c->npending += n;
}

/* Appends insize bytes of the Java array to the pending bytes; 0 for a bad handle or size. */
static int take_input(JNIEnv *env, Codec *c, jbyteArray inArray, jint insize)
{
	if (!c || insize < 0 || insize > (*env)->GetArrayLength(env, inArray)) return 0;
	jbyte *in = (*env)->GetByteArrayElements(env, inArray, NULL);
	append(c, (uint8_t *)in, insize);
	(*env)->ReleaseByteArrayElements(env, inArray, in, JNI_ABORT);
	return 1;
}

static void consume(Codec *c, int n)
{
	memmove(c->pending, c->pending + n, c->npending - n);
	c->npending -= n;
}

/* ---------------- encoder ---------------- */

JNIEXPORT jlong JNICALL Java_SolbeMex_Codec_AAC_AACEncoder_initEncoder(JNIEnv *env, jobject self,
	jint aot, jint sampleRate, jint channels, jint bitrate, jint transport)
{
	const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
	int sr_index = -1;
	for (int i = 0; i < (int)(sizeof sample_rates / sizeof *sample_rates); i++)
		if (sample_rates[i] == sampleRate) sr_index = i;
	/* AAC Main, LC and LTP (AOT 1, 2, 4) map to libavcodec profiles AOT-1 */
	if (!codec || sr_index < 0 || channels < 1 || channels > 2 || (aot != 1 && aot != 2 && aot != 4)
		|| (transport != TT_RAW && transport != TT_ADTS))
		return 0;
	Codec *c = calloc(1, sizeof *c);
	c->transport = transport;
	c->aot = aot;
	c->sr_index = sr_index;
	c->channels = channels;
	c->ctx = avcodec_alloc_context3(codec);
	c->ctx->sample_rate = sampleRate;
	c->ctx->sample_fmt = AV_SAMPLE_FMT_FLTP;
	c->ctx->bit_rate = bitrate;
	c->ctx->profile = aot - 1;
	av_channel_layout_default(&c->ctx->ch_layout, channels);
	if (avcodec_open2(c->ctx, codec, NULL) < 0) {
		codec_free(c);
		return 0;
	}
	c->frame = av_frame_alloc();
	c->pkt = av_packet_alloc();
	c->frame->nb_samples = c->ctx->frame_size;
	c->frame->format = c->ctx->sample_fmt;
	av_channel_layout_copy(&c->frame->ch_layout, &c->ctx->ch_layout);
	if (av_frame_get_buffer(c->frame, 0) < 0) {
		codec_free(c);
		return 0;
	}
	return (jlong)(intptr_t)c;
}

/* PCM bytes of one encoder frame */
JNIEXPORT jint JNICALL Java_SolbeMex_Codec_AAC_AACEncoder_getFrameByteCount(JNIEnv *env, jobject self, jlong h)
{
	Codec *c = (Codec *)(intptr_t)h;
	return c ? c->ctx->frame_size * c->channels * 2 : 0;
}

static void adts_header(Codec *c, uint8_t *h, int len)
{
	h[0] = 0xFF;
	h[1] = 0xF1; /* MPEG-4, layer 0, no CRC */
	h[2] = (uint8_t)(((c->aot - 1) << 6) | (c->sr_index << 2) | (c->channels >> 2));
	h[3] = (uint8_t)(((c->channels & 3) << 6) | (len >> 11));
	h[4] = (uint8_t)((len >> 3) & 0xFF);
	h[5] = (uint8_t)(((len & 7) << 5) | 0x1F);
	h[6] = 0xFC;
}

/* Takes any amount of PCM, encodes every whole frame buffered so far and writes the AAC frames
 * that come out into outArray (whole frames only, as many as fit). Returns the bytes written. */
JNIEXPORT jint JNICALL Java_SolbeMex_Codec_AAC_AACEncoder_encode(JNIEnv *env, jobject self, jlong h,
	jbyteArray inArray, jint insize, jbyteArray outArray)
{
	Codec *c = (Codec *)(intptr_t)h;
	if (!take_input(env, c, inArray, insize)) return 0;

	int outcap = (*env)->GetArrayLength(env, outArray), outlen = 0;
	jbyte *out = (*env)->GetByteArrayElements(env, outArray, NULL);
	int fs = c->ctx->frame_size, ch = c->channels, hdr = c->transport == TT_ADTS ? 7 : 0;
	while (c->npending >= fs * ch * 2) {
		if (av_frame_make_writable(c->frame) < 0) break;
		const uint8_t *p = c->pending;
		for (int i = 0; i < fs; i++)
			for (int k = 0; k < ch; k++) {
				int16_t s = (int16_t)(p[(i * ch + k) * 2] | (p[(i * ch + k) * 2 + 1] << 8));
				((float *)c->frame->data[k])[i] = s / 32768.0f;
			}
		consume(c, fs * ch * 2);
		if (avcodec_send_frame(c->ctx, c->frame) < 0) break;
		while (avcodec_receive_packet(c->ctx, c->pkt) == 0) {
			int len = c->pkt->size + hdr;
			if (outlen + len <= outcap) {
				if (hdr) adts_header(c, (uint8_t *)out + outlen, len);
				memcpy(out + outlen + hdr, c->pkt->data, c->pkt->size);
				outlen += len;
			}
			av_packet_unref(c->pkt);
		}
	}
	(*env)->ReleaseByteArrayElements(env, outArray, out, 0);
	return outlen;
}

JNIEXPORT void JNICALL Java_SolbeMex_Codec_AAC_AACEncoder_uninitEncoder(JNIEnv *env, jobject self, jlong h)
{
	codec_free((Codec *)(intptr_t)h);
}

/* ---------------- decoder ---------------- */

JNIEXPORT jlong JNICALL Java_SolbeMex_Codec_AAC_AACDecoder_initDecoder(JNIEnv *env, jobject self, jint transport)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_AAC);
	/* a raw stream would need its AudioSpecificConfig, which init does not get */
	if (!codec || transport != TT_ADTS) return 0;
	Codec *c = calloc(1, sizeof *c);
	c->transport = transport;
	c->ctx = avcodec_alloc_context3(codec);
	c->ctx->request_sample_fmt = AV_SAMPLE_FMT_S16;
	if (avcodec_open2(c->ctx, codec, NULL) < 0) {
		codec_free(c);
		return 0;
	}
	c->frame = av_frame_alloc();
	c->pkt = av_packet_alloc();
	return (jlong)(intptr_t)c;
}

static float sample_at(const AVFrame *f, int ch, int i)
{
	int nch = f->ch_layout.nb_channels;
	switch (f->format) {
	case AV_SAMPLE_FMT_FLTP: return ((const float *)f->extended_data[ch])[i];
	case AV_SAMPLE_FMT_FLT: return ((const float *)f->data[0])[i * nch + ch];
	case AV_SAMPLE_FMT_S16P: return ((const int16_t *)f->extended_data[ch])[i] / 32768.0f;
	case AV_SAMPLE_FMT_S16: return ((const int16_t *)f->data[0])[i * nch + ch] / 32768.0f;
	default: return 0;
	}
}

/* Decodes every whole ADTS frame in the input (a partial one waits for the next call) and writes
 * 16-bit interleaved PCM into outArray, as much as fits. Returns the bytes written. */
JNIEXPORT jint JNICALL Java_SolbeMex_Codec_AAC_AACDecoder_decode(JNIEnv *env, jobject self, jlong h,
	jbyteArray inArray, jint insize, jbyteArray outArray)
{
	Codec *c = (Codec *)(intptr_t)h;
	if (!take_input(env, c, inArray, insize)) return 0;

	int outcap = (*env)->GetArrayLength(env, outArray), outlen = 0;
	jbyte *out = (*env)->GetByteArrayElements(env, outArray, NULL);
	while (c->npending >= 7) {
		const uint8_t *p = c->pending;
		if (p[0] != 0xFF || (p[1] & 0xF6) != 0xF0) { /* lost sync: skip a byte */
			consume(c, 1);
			continue;
		}
		int len = ((p[3] & 3) << 11) | (p[4] << 3) | (p[5] >> 5);
		if (len < 7) { consume(c, 1); continue; }
		if (c->npending < len) break;
		if (av_new_packet(c->pkt, len) < 0) break;
		memcpy(c->pkt->data, p, len);
		consume(c, len);
		int ret = avcodec_send_packet(c->ctx, c->pkt);
		av_packet_unref(c->pkt);
		if (ret < 0) continue;
		while (avcodec_receive_frame(c->ctx, c->frame) == 0) {
			int nch = c->frame->ch_layout.nb_channels;
			for (int i = 0; i < c->frame->nb_samples && outlen + nch * 2 <= outcap; i++)
				for (int k = 0; k < nch; k++) {
					float v = sample_at(c->frame, k, i) * 32768.0f;
					int s = v > 32767 ? 32767 : v < -32768 ? -32768 : (int)v;
					out[outlen++] = (jbyte)(s & 0xFF);
					out[outlen++] = (jbyte)((s >> 8) & 0xFF);
				}
			av_frame_unref(c->frame);
		}
	}
	(*env)->ReleaseByteArrayElements(env, outArray, out, 0);
	return outlen;
}

JNIEXPORT void JNICALL Java_SolbeMex_Codec_AAC_AACDecoder_uninitDecoder(JNIEnv *env, jobject self, jlong h)
{
	codec_free((Codec *)(intptr_t)h);
}

/*
 * Stand-in for the maker's JNI build of FreeImage behind com.dravevex.FreeImageNative
 * (its library is not to be had). Each native hands on to Debian's libfreeimage
 * (libfreeimage-dev); build.sh beside this file compiles it to the folder and file name
 * that FreeImageNative.loadLibrary looks for.
 *
 * Java sees images top-down with pixels as ints 0xAARRGGBB; FreeImage keeps them bottom-up
 * with the bytes in FI_RGBA_* order, so the copies below flip the rows and reorder the bytes.
 * Metadata models are named as FREE_IMAGE_MDMODEL without the "FIMD_" prefix.
 */
#include <jni.h>
#include <FreeImage.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#ifndef APP_VERSION
#define APP_VERSION "1.0.0"
#endif

#define BITMAP(h) ((FIBITMAP *)(intptr_t)(h))
#define HANDLE(b) ((jlong)(intptr_t)(b))
#define FN(name) Java_com_dravevex_FreeImageNative_##name

/* FreeImage_TagToString answers in one static buffer */
static pthread_mutex_t tag_lock = PTHREAD_MUTEX_INITIALIZER;

static void message(FREE_IMAGE_FORMAT fif, const char *text)
{
	const char *format = fif != FIF_UNKNOWN ? FreeImage_GetFormatFromFIF(fif) : NULL;
	fprintf(stderr, "FreeImage %s: %s\n", format ? format : "", text);
}

static const char *models[] = { "COMMENTS", "EXIF_MAIN", "EXIF_EXIF", "EXIF_GPS", "EXIF_MAKERNOTE",
		"EXIF_INTEROP", "IPTC", "XMP", "GEOTIFF", "ANIMATION", "CUSTOM", "EXIF_RAW" };

static FREE_IMAGE_MDMODEL model_of(const char *name)
{
	for (int i = 0; i < (int)(sizeof models / sizeof *models); i++)
		if (strcmp(models[i], name) == 0)
			return (FREE_IMAGE_MDMODEL)i;
	return FIMD_NODATA;
}

/* Tag numbers of the text tags that FreeImage's writers need beside the key */
struct tag_id { FREE_IMAGE_MDMODEL model; const char *key; WORD id; };
static const struct tag_id tag_ids[] = {
	{ FIMD_EXIF_MAIN, "ImageDescription", 0x010E }, { FIMD_EXIF_MAIN, "Make", 0x010F },
	{ FIMD_EXIF_MAIN, "Model", 0x0110 }, { FIMD_EXIF_MAIN, "Software", 0x0131 },
	{ FIMD_EXIF_MAIN, "DateTime", 0x0132 }, { FIMD_EXIF_MAIN, "Artist", 0x013B },
	{ FIMD_EXIF_MAIN, "Copyright", 0x8298 },
	{ FIMD_EXIF_EXIF, "DateTimeOriginal", 0x9003 }, { FIMD_EXIF_EXIF, "DateTimeDigitized", 0x9004 },
	{ FIMD_EXIF_EXIF, "UserComment", 0x9286 },
	{ FIMD_IPTC, "ObjectName", 0x0205 }, { FIMD_IPTC, "Keywords", 0x0219 },
	{ FIMD_IPTC, "SpecialInstructions", 0x0228 }, { FIMD_IPTC, "DateCreated", 0x0237 },
	{ FIMD_IPTC, "By-line", 0x0250 }, { FIMD_IPTC, "By-lineTitle", 0x0255 },
	{ FIMD_IPTC, "City", 0x025A }, { FIMD_IPTC, "Province-State", 0x025F },
	{ FIMD_IPTC, "Country-PrimaryLocationName", 0x0265 }, { FIMD_IPTC, "Headline", 0x0269 },
	{ FIMD_IPTC, "Credit", 0x026E }, { FIMD_IPTC, "Source", 0x0273 },
	{ FIMD_IPTC, "CopyrightNotice", 0x0274 }, { FIMD_IPTC, "Contact", 0x0276 },
	{ FIMD_IPTC, "Caption-Abstract", 0x0278 }, { FIMD_IPTC, "Writer-Editor", 0x027A },
};

static WORD tag_id_of(FREE_IMAGE_MDMODEL model, const char *key)
{
	for (int i = 0; i < (int)(sizeof tag_ids / sizeof *tag_ids); i++)
		if (tag_ids[i].model == model && strcmp(tag_ids[i].key, key) == 0)
			return tag_ids[i].id;
	return 0;
}

static jstring new_string(JNIEnv *env, const char *text)
{
	return text ? (*env)->NewStringUTF(env, text) : NULL;
}

/* Java pixel 0xAARRGGBB from FreeImage bytes */
static jint to_argb(const BYTE *p, int bpp)
{
	int alpha = bpp == 32 ? p[FI_RGBA_ALPHA] : 0xFF;
	return (jint)((unsigned)alpha << 24 | p[FI_RGBA_RED] << 16 | p[FI_RGBA_GREEN] << 8 | p[FI_RGBA_BLUE]);
}

static void from_argb(BYTE *p, int bpp, jint value)
{
	unsigned v = (unsigned)value;
	p[FI_RGBA_RED] = (BYTE)(v >> 16);
	p[FI_RGBA_GREEN] = (BYTE)(v >> 8);
	p[FI_RGBA_BLUE] = (BYTE)v;
	if (bpp == 32)
		p[FI_RGBA_ALPHA] = (BYTE)(v >> 24);
}

/* ---- dialogs: answered on the Java side; the stand-in has none ---- */

JNIEXPORT jobjectArray JNICALL FN(ShowOpenFileDialog)(JNIEnv *env, jclass cls, jstring title, jstring filter,
		jstring defaultPath, jboolean multi, jboolean hidden, jboolean mustExist)
{
	return NULL;
}

JNIEXPORT jstring JNICALL FN(ShowSaveFileDialog)(JNIEnv *env, jclass cls, jstring title, jstring filter,
		jstring defaultPath)
{
	return NULL;
}

JNIEXPORT jstring JNICALL FN(ShowOpenFolderDialog)(JNIEnv *env, jclass cls, jstring title, jstring defaultPath)
{
	return NULL;
}

/* ---- library ---- */

JNIEXPORT jstring JNICALL FN(GetAppVersion)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, APP_VERSION);
}

JNIEXPORT void JNICALL FN(Initialise)(JNIEnv *env, jclass cls)
{
	FreeImage_Initialise(FALSE);
	FreeImage_SetOutputMessage(message);
}

/* ---- bitmaps ---- */

JNIEXPORT jlong JNICALL FN(Allocate)(JNIEnv *env, jclass cls, jint width, jint height, jint bpp)
{
	return HANDLE(FreeImage_Allocate(width, height, bpp, FI_RGBA_RED_MASK, FI_RGBA_GREEN_MASK, FI_RGBA_BLUE_MASK));
}

JNIEXPORT void JNICALL FN(Unload)(JNIEnv *env, jclass cls, jlong bitmap)
{
	FreeImage_Unload(BITMAP(bitmap));
}

JNIEXPORT jlong JNICALL FN(Load)(JNIEnv *env, jclass cls, jint type, jstring filename, jint flags)
{
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
	FIBITMAP *dib = FreeImage_Load((FREE_IMAGE_FORMAT)type, name, flags);
	(*env)->ReleaseStringUTFChars(env, filename, name);
	return HANDLE(dib);
}

JNIEXPORT jboolean JNICALL FN(Save)(JNIEnv *env, jclass cls, jint type, jlong bitmap, jstring filename, jint flags)
{
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
	BOOL done = FreeImage_Save((FREE_IMAGE_FORMAT)type, BITMAP(bitmap), name, flags);
	(*env)->ReleaseStringUTFChars(env, filename, name);
	return done ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL FN(GetEmbeddedThumbnail)(JNIEnv *env, jclass cls, jlong bitmap)
{
	return HANDLE(FreeImage_GetThumbnail(BITMAP(bitmap)));
}

/* ---- formats ---- */

JNIEXPORT jint JNICALL FN(GetFileType)(JNIEnv *env, jclass cls, jstring filename)
{
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
	FREE_IMAGE_FORMAT fif = FreeImage_GetFileType(name, 0);
	(*env)->ReleaseStringUTFChars(env, filename, name);
	return fif;
}

JNIEXPORT jint JNICALL FN(GetFIFFromFilename)(JNIEnv *env, jclass cls, jstring filename)
{
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
	FREE_IMAGE_FORMAT fif = FreeImage_GetFIFFromFilename(name);
	(*env)->ReleaseStringUTFChars(env, filename, name);
	return fif;
}

JNIEXPORT jboolean JNICALL FN(FIFSupportsReading)(JNIEnv *env, jclass cls, jint type)
{
	return FreeImage_FIFSupportsReading((FREE_IMAGE_FORMAT)type) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(FIFSupportsWriting)(JNIEnv *env, jclass cls, jint type)
{
	return FreeImage_FIFSupportsWriting((FREE_IMAGE_FORMAT)type) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(FIFSupportsExportBPP)(JNIEnv *env, jclass cls, jint type, jint bpp)
{
	return FreeImage_FIFSupportsExportBPP((FREE_IMAGE_FORMAT)type, bpp) ? JNI_TRUE : JNI_FALSE;
}

/* ---- properties ---- */

JNIEXPORT jint JNICALL FN(GetBPP)(JNIEnv *env, jclass cls, jlong bitmap)
{
	return FreeImage_GetBPP(BITMAP(bitmap));
}

JNIEXPORT jint JNICALL FN(GetWidth)(JNIEnv *env, jclass cls, jlong bitmap)
{
	return FreeImage_GetWidth(BITMAP(bitmap));
}

JNIEXPORT jint JNICALL FN(GetHeight)(JNIEnv *env, jclass cls, jlong bitmap)
{
	return FreeImage_GetHeight(BITMAP(bitmap));
}

JNIEXPORT jint JNICALL FN(GetColorType)(JNIEnv *env, jclass cls, jlong bitmap)
{
	return FreeImage_GetColorType(BITMAP(bitmap));
}

JNIEXPORT jboolean JNICALL FN(IsTransparent)(JNIEnv *env, jclass cls, jlong bitmap)
{
	return FreeImage_IsTransparent(BITMAP(bitmap)) ? JNI_TRUE : JNI_FALSE;
}

/* ---- pixel copies ---- */

/* Bytes of a TYPE_3BYTE_BGR image reordered to R,G,B (24 bits), or of a TYPE_4BYTE_ABGR image (32 bits) */
JNIEXPORT jboolean JNICALL FN(SetBytes)(JNIEnv *env, jclass cls, jlong bitmap, jbyteArray bytes)
{
	FIBITMAP *dib = BITMAP(bitmap);
	int bpp = FreeImage_GetBPP(dib), step = bpp / 8;
	unsigned width = FreeImage_GetWidth(dib), height = FreeImage_GetHeight(dib);
	if ((bpp != 24 && bpp != 32) || (*env)->GetArrayLength(env, bytes) < (jsize)(width * height * step))
		return JNI_FALSE;
	jbyte *data = (*env)->GetPrimitiveArrayCritical(env, bytes, NULL);
	const BYTE *src = (const BYTE *)data;
	for (unsigned y = 0; y < height; y++) {
		BYTE *line = FreeImage_GetScanLine(dib, height - 1 - y);
		for (unsigned x = 0; x < width; x++, src += step, line += step) {
			if (bpp == 24) {
				line[FI_RGBA_RED] = src[0];
				line[FI_RGBA_GREEN] = src[1];
				line[FI_RGBA_BLUE] = src[2];
			} else {
				line[FI_RGBA_ALPHA] = src[0];
				line[FI_RGBA_BLUE] = src[1];
				line[FI_RGBA_GREEN] = src[2];
				line[FI_RGBA_RED] = src[3];
			}
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, bytes, data, JNI_ABORT);
	return JNI_TRUE;
}

/* Pixels as 0xAARRGGBB, top row first (bottom row first with flip) */
JNIEXPORT jboolean JNICALL FN(GetInts)(JNIEnv *env, jclass cls, jlong bitmap, jintArray ints, jboolean flip)
{
	FIBITMAP *dib = BITMAP(bitmap), *temp = NULL;
	if (!FreeImage_HasPixels(dib))
		return JNI_FALSE;
	int bpp = FreeImage_GetBPP(dib);
	if (bpp != 24 && bpp != 32) {
		temp = dib = FreeImage_ConvertTo32Bits(dib);
		if (!dib)
			return JNI_FALSE;
		bpp = 32;
	}
	unsigned width = FreeImage_GetWidth(dib), height = FreeImage_GetHeight(dib);
	jboolean done = JNI_FALSE;
	if ((*env)->GetArrayLength(env, ints) >= (jsize)(width * height)) {
		jint *data = (*env)->GetPrimitiveArrayCritical(env, ints, NULL);
		jint *dst = data;
		for (unsigned y = 0; y < height; y++) {
			const BYTE *line = FreeImage_GetScanLine(dib, flip ? y : height - 1 - y);
			for (unsigned x = 0; x < width; x++, line += bpp / 8)
				*dst++ = to_argb(line, bpp);
		}
		(*env)->ReleasePrimitiveArrayCritical(env, ints, data, 0);
		done = JNI_TRUE;
	}
	if (temp)
		FreeImage_Unload(temp);
	return done;
}

/* Pixels given as 0xAARRGGBB (0x00RRGGBB for 24 bits), top row first */
JNIEXPORT jboolean JNICALL FN(SetInts)(JNIEnv *env, jclass cls, jlong bitmap, jintArray ints)
{
	FIBITMAP *dib = BITMAP(bitmap);
	int bpp = FreeImage_GetBPP(dib);
	unsigned width = FreeImage_GetWidth(dib), height = FreeImage_GetHeight(dib);
	if ((bpp != 24 && bpp != 32) || (*env)->GetArrayLength(env, ints) < (jsize)(width * height))
		return JNI_FALSE;
	jint *data = (*env)->GetPrimitiveArrayCritical(env, ints, NULL);
	const jint *src = data;
	for (unsigned y = 0; y < height; y++) {
		BYTE *line = FreeImage_GetScanLine(dib, height - 1 - y);
		for (unsigned x = 0; x < width; x++, line += bpp / 8)
			from_argb(line, bpp, *src++);
	}
	(*env)->ReleasePrimitiveArrayCritical(env, ints, data, JNI_ABORT);
	return JNI_TRUE;
}

/* One pixel as 0xAARRGGBB, y counted from the top */
JNIEXPORT jint JNICALL FN(GetPixel)(JNIEnv *env, jclass cls, jlong bitmap, jint x, jint y)
{
	FIBITMAP *dib = BITMAP(bitmap);
	RGBQUAD color = { 0, 0, 0, 0xFF };
	if (!FreeImage_GetPixelColor(dib, x, FreeImage_GetHeight(dib) - 1 - y, &color))
		return 0;
	return to_argb((const BYTE *)&color, FreeImage_GetBPP(dib) == 32 ? 32 : 24);
}

JNIEXPORT void JNICALL FN(SetPixel)(JNIEnv *env, jclass cls, jlong bitmap, jint x, jint y, jint argb)
{
	FIBITMAP *dib = BITMAP(bitmap);
	RGBQUAD color = { 0, 0, 0, 0xFF };
	from_argb((BYTE *)&color, 32, argb);
	FreeImage_SetPixelColor(dib, x, FreeImage_GetHeight(dib) - 1 - y, &color);
}

/* ---- conversions ---- */

JNIEXPORT jlong JNICALL FN(ConvertTo24Bits)(JNIEnv *env, jclass cls, jlong bitmap)
{
	return HANDLE(FreeImage_ConvertTo24Bits(BITMAP(bitmap)));
}

JNIEXPORT jlong JNICALL FN(ConvertTo32Bits)(JNIEnv *env, jclass cls, jlong bitmap)
{
	return HANDLE(FreeImage_ConvertTo32Bits(BITMAP(bitmap)));
}

JNIEXPORT jlong JNICALL FN(ColorQuantize)(JNIEnv *env, jclass cls, jlong bitmap, jint quantize)
{
	FIBITMAP *dib = BITMAP(bitmap);
	if (FreeImage_GetBPP(dib) == 24)
		return HANDLE(FreeImage_ColorQuantize(dib, (FREE_IMAGE_QUANTIZE)quantize));
	FIBITMAP *rgb = FreeImage_ConvertTo24Bits(dib);
	if (!rgb)
		return 0;
	FIBITMAP *result = FreeImage_ColorQuantize(rgb, (FREE_IMAGE_QUANTIZE)quantize);
	FreeImage_Unload(rgb);
	return HANDLE(result);
}

/*
 * FreeImage has no colour management: the pixels it loads are taken as sRGB already (any
 * ICC profile stays attached), so the bitmap itself is handed back.
 */
JNIEXPORT jlong JNICALL FN(ConvertTosRGB)(JNIEnv *env, jclass cls, jlong bitmap)
{
	return bitmap;
}

JNIEXPORT jlong JNICALL FN(Rescale)(JNIEnv *env, jclass cls, jlong bitmap, jint width, jint height, jint filter)
{
	return HANDLE(FreeImage_Rescale(BITMAP(bitmap), width, height, (FREE_IMAGE_FILTER)filter));
}

JNIEXPORT void JNICALL FN(UpdateThumbnail)(JNIEnv *env, jclass cls, jlong bitmap, jint size)
{
	FIBITMAP *dib = BITMAP(bitmap);
	FIBITMAP *thumb = FreeImage_MakeThumbnail(dib, size, TRUE);
	if (thumb) {
		FreeImage_SetThumbnail(dib, thumb);
		FreeImage_Unload(thumb);
	}
}

/* ---- metadata ---- */

JNIEXPORT jboolean JNICALL FN(CloneMetadata)(JNIEnv *env, jclass cls, jlong src, jlong dst)
{
	return FreeImage_CloneMetadata(BITMAP(dst), BITMAP(src)) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL FN(GetMetadataString)(JNIEnv *env, jclass cls, jlong bitmap, jstring model,
		jstring key)
{
	const char *model_name = (*env)->GetStringUTFChars(env, model, NULL);
	const char *key_name = (*env)->GetStringUTFChars(env, key, NULL);
	FREE_IMAGE_MDMODEL md = model_of(model_name);
	FITAG *tag = NULL;
	jstring result = NULL;
	if (md != FIMD_NODATA && FreeImage_GetMetadata(md, BITMAP(bitmap), key_name, &tag) && tag) {
		if (FreeImage_GetTagType(tag) == FIDT_ASCII) {
			result = new_string(env, (const char *)FreeImage_GetTagValue(tag));
		} else {
			pthread_mutex_lock(&tag_lock);
			result = new_string(env, FreeImage_TagToString(md, tag, NULL));
			pthread_mutex_unlock(&tag_lock);
		}
	}
	(*env)->ReleaseStringUTFChars(env, key, key_name);
	(*env)->ReleaseStringUTFChars(env, model, model_name);
	return result;
}

JNIEXPORT void JNICALL FN(SetMetadataString)(JNIEnv *env, jclass cls, jlong bitmap, jstring model, jstring key,
		jstring value)
{
	const char *model_name = (*env)->GetStringUTFChars(env, model, NULL);
	const char *key_name = (*env)->GetStringUTFChars(env, key, NULL);
	const char *text = (*env)->GetStringUTFChars(env, value, NULL);
	FREE_IMAGE_MDMODEL md = model_of(model_name);
	FITAG *tag = md != FIMD_NODATA ? FreeImage_CreateTag() : NULL;
	if (tag) {
		DWORD length = (DWORD)strlen(text) + 1;
		FreeImage_SetTagKey(tag, key_name);
		FreeImage_SetTagID(tag, tag_id_of(md, key_name));
		FreeImage_SetTagType(tag, FIDT_ASCII);
		FreeImage_SetTagCount(tag, length);
		FreeImage_SetTagLength(tag, length);
		FreeImage_SetTagValue(tag, text);
		FreeImage_SetMetadata(md, BITMAP(bitmap), key_name, tag);
		FreeImage_DeleteTag(tag);
	}
	(*env)->ReleaseStringUTFChars(env, value, text);
	(*env)->ReleaseStringUTFChars(env, key, key_name);
	(*env)->ReleaseStringUTFChars(env, model, model_name);
}

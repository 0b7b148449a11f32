/* Stands in for the native ffmpeg library (libffmpeg.armv7.so / libffmpeg.neon.so): it links
 * AudioDriver's native method and keeps the driver reference; it decodes nothing. */
#include <jni.h>

static jobject gAudioDriverRef;

JNIEXPORT void JNICALL
Java_com_welvavik_ffmpegplayer_AudioDriver_native_1setup(JNIEnv *env, jobject thiz, jobject ref)
{
	if (gAudioDriverRef != NULL)
		(*env)->DeleteGlobalRef(env, gAudioDriverRef);
	gAudioDriverRef = (*env)->NewGlobalRef(env, ref);
}

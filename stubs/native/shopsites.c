/*
 * Stand-in for the app's native library libshopsites: ShopSitesApp.getRE(int) returns the page
 * patterns that the library hides. They stay hidden: this stand-in returns NULL for every index,
 * so the screens that scrape with them find nothing.
 */
#include <jni.h>
#include "com_brisatro_shopsites_ShopSitesApp.h"

JNIEXPORT jstring JNICALL
Java_com_brisatro_shopsites_ShopSitesApp_getRE(JNIEnv *env, jobject self, jint index)
{
	return NULL;
}

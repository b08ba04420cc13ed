/*
 * Stand-in for the native camera SDK libraries libcam.so and libp2pclt.so. Both are built from
 * this empty file only so that System.loadLibrary succeeds; the Java stand-ins
 * com.jallevan.camview.JNI and spider.szc.JNI (stubs/) do the work.
 */

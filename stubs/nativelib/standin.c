/*
 * standin.c: a stand-in for the Windows DLLs that the loaders in bundle 007_service load with System.loadLibrary
 * before the real work: ImageMagickNativeDependencyLoader (msvcr71, msvcp71, mfc71, X11, Xext, CORE_RL_*_) and
 * JAINativeDependencyLoader (mlib_jai, mlib_jai_mmx, mlib_jai_util, clib_jiio, clib_jiio_sse2, clib_jiio_util).
 * Nothing on Linux goes by these names, so 007_service/pom.xml compiles this empty source with gcc into
 * lib<name>.so for each name, in 007_service/target/native (the folder on java.library.path). The real work is done
 * by Debian's JMagick library (see jmagick.c), which brings ImageMagick, libX11 and libXext in through the dynamic
 * linker itself.
 */

/*
 * jmagick.c: built into libjmagick.so, the library ImageMagickNativeDependencyLoader loads as "jmagick". It is not
 * JMagick itself but a thin front for it: it needs Debian's real JMagick library (libjmagick6-jni,
 * /usr/lib/jni/libJMagick.so), which the dynamic linker loads with it, and the JNI methods of magick.* are found there.
 *
 * It mends one fault of that Debian build: libJMagick.so was compiled against an older ImageMagick, whose ImageInfo and
 * DrawInfo structs were shorter (ImageMagick's security updates appended coder_depth to ImageInfo, 8 bytes, and three
 * pointers to DrawInfo, 24 bytes). libJMagick allocates those structs with AcquireMemory at the old size, then
 * GetImageInfo/GetDrawInfo of the installed ImageMagick write past the end and the heap breaks (glibc aborts at the
 * next allocation, e.g. on ImageMagickService.start's `new ImageInfo()`). Because libJMagick.so comes into the
 * process as a dependency of this library, the AcquireMemory below is the one libJMagick's calls bind to: it hands
 * out each block with room to spare at its end. The fields before the appended ones kept their offsets, so nothing
 * else differs. Blocks are ImageMagick's own (AcquireMagickMemory), so ImageMagick frees them as usual.
 */
#include <stddef.h>

extern void *AcquireMagickMemory(const size_t size);

/* room for fields ImageMagick appends to its structs after libJMagick.so was built */
#define APPENDED_FIELDS_ROOM 256

void *AcquireMemory(const size_t size)
{
	return AcquireMagickMemory(size + APPENDED_FIELDS_ROOM);
}

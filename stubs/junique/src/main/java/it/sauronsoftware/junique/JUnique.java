/*
 * Stand-in for JUnique (no registry serves it), written from its caller MelleNoApplication, which keeps a second copy
 * of the program from starting. The lock is a file, ${user.home}/.junique/<id>.lock, locked with an OS file lock
 * while its holder lives: the OS drops the lock when the holding process dies, so a stale file left by a crash does
 * not keep the program from starting. The file holds the holder's process id, for the curious.
 */
package it.sauronsoftware.junique;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

public class JUnique {

	private static final Map<String, FileLock> locks = new HashMap<String, FileLock>();

	private static File lockFile(String id) {
		File dir = new File(System.getProperty("user.home"), ".junique");
		dir.mkdirs();
		return new File(dir, id + ".lock");
	}

	public static synchronized void acquireLock(String id) throws AlreadyLockedException {
		if (locks.containsKey(id)) {
			throw new AlreadyLockedException(id);
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(lockFile(id), "rw");
			FileLock lock = file.getChannel().tryLock();
			if (lock == null) {
				file.close();
				throw new AlreadyLockedException(id);
			}
			file.setLength(0);
			file.writeBytes(ManagementFactory.getRuntimeMXBean().getName());
			locks.put(id, lock);
		} catch (OverlappingFileLockException held) {
			throw new AlreadyLockedException(id);
		} catch (IOException e) {
			throw new RuntimeException("Cannot lock " + lockFile(id) + ": " + e, e);
		}
	}

	public static synchronized void releaseLock(String id) {
		FileLock lock = locks.remove(id);
		if (lock == null) {
			return;
		}
		try {
			lock.release();
			lock.channel().close();
		} catch (IOException ignored) {
			// the OS drops the lock with the process anyway
		}
		lockFile(id).delete();
	}
}

package com.rennozo.diagon.common.lock;

import com.rennozo.diagon.common.RedisKeyHelper;
import com.rennozo.diagon.common.cache.RedisService;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Distributed lock backed by Redis.
 */
public class LockHelper {

	private static final Logger log = LoggerFactory.getLogger(LockHelper.class);

	// 操作Redis
	private RedisService redisService;
	private String mutex;
	private ReentrantLock threadLock;
	private Thread lockHolder;
	private Long sleepTime = 100l;
	private Long lockExpiresTime;

	public LockHelper(RedisService redisService, String mutex) {
		this.redisService = redisService;
		this.mutex = mutex;
		this.threadLock = new ReentrantLock();
		// The creating thread is recorded as the holder, so only that thread may call unlock
		// without getting an exception.
		this.lockHolder = Thread.currentThread();
	}

	/**
	 * Try to lock when timeout, it will give up to lock if timeout.So You have
	 * to handle the failure
	 * 
	 * @param timeout
	 *            : The time of try to lock
	 * @param timeUnit
	 *            : Time unit
	 * @return result
	 * @throws InterruptedException
	 */
	public boolean lock(long timeout, TimeUnit timeUnit) throws InterruptedException {
		// The same millisecond value is both the wait budget and the lease written to Redis.
		timeout = timeUnit.toMillis(timeout);
		long futureTime = timeout + System.currentTimeMillis();
		threadLock.tryLock(timeout, TimeUnit.MILLISECONDS);
		try {
			while (true) {
				boolean result = this.tryLock(timeout);
				if (result) {
					return true;
				}
				// is the lock timeout
				if (futureTime < System.currentTimeMillis()) {
					return false;
				}

				// when wait for lock to sleep 100 mills
				Thread.sleep(sleepTime);
			}
		} finally {
			// The local lock is released only if held, because tryLock above can time out without
			// acquiring it.
			if (threadLock.isHeldByCurrentThread()) {
				threadLock.unlock();
			}
		}
	}

	public boolean lockNotWait(long timeout, TimeUnit timeUnit) throws InterruptedException {
		timeout = timeUnit.toMillis(timeout);
		long futureTime = timeout + System.currentTimeMillis();
		threadLock.tryLock(timeout, TimeUnit.MILLISECONDS);
		try {
			boolean result = this.tryLock(timeout);
			if (result) {
				return true;
			}
			// is the lock timeout
			if (futureTime < System.currentTimeMillis()) {
				return false;
			}

			return false;
		} finally {
			if (threadLock.isHeldByCurrentThread()) {
				threadLock.unlock();
			}
		}
	}

	/**
	 * Release the lock; only the thread that created this helper may do so.
	 * The mutex is deleted only while the lock has not expired.
	 * 
	 * @return result
	 */
	public boolean unlock() {
		if (this.lockHolder == Thread.currentThread()) {
			// The mutex is deleted only before its own expiry. Once it expires, another caller may
			// have taken it over in tryLock, and deleting it would drop that caller's lock.
			if (this.lockExpiresTime > System.currentTimeMillis()) {
				redisService.del(mutex);
				log.info("删除互斥量[{}]", mutex);
			}
			this.lockHolder = null;
			log.info("释放[{}]锁成功", mutex);
			return true;
		}
		throw new IllegalMonitorStateException("没有获取到锁的线程无法执行解锁操作");

	}

	/**
	 * Try to get lock
	 * 
	 * @param timeout
	 *            : Timeout
	 * @return result of get lock
	 */
	public boolean tryLock(Long timeout) {
		long curTimeInMills = System.currentTimeMillis();
		String expires = String.valueOf(timeout + curTimeInMills);
		// The stored value is the absolute expiry in epoch millis. For example, a timeout of 10000
		// at time 1000 stores "11000". setNx returns above zero only when the key was absent.
		if (redisService.setNx(mutex, expires) > 0) {
			this.setLockStatus(expires);
			String allKeyRK = RedisKeyHelper.getCacheAllKeys();
			long ret = redisService.sadd(allKeyRK, mutex);
			log.info("rk: {} ret: {}", allKeyRK, ret);
			return true;
		}
		String currentLockTime = redisService.get(mutex);

		// 防止死锁
		if (Objects.nonNull(currentLockTime) && Long.parseLong(currentLockTime) < curTimeInMills) {
			String oldLockTime = this.redisService.getSet(mutex, expires);
			if (Objects.nonNull(oldLockTime) && Objects.equals(oldLockTime, currentLockTime)) {
				this.setLockStatus(expires);
				return true;
			}
		}
		return false;
	}

	/**
	 * check whether the mutex is currently held and not yet expired
	 * 
	 * @return
	 */
	public boolean hasLock() {
		long curTimeInMills = System.currentTimeMillis();
		String currentLockTime = redisService.get(mutex);

		// Any unexpired value counts, whoever set it.
		if (Objects.nonNull(currentLockTime) && Long.parseLong(currentLockTime) > curTimeInMills) {
			return true;
		}

		return false;
	}

	public String getLockExpireTime() {
		return this.redisService.get(mutex);
	}

	private void setLockStatus(String expires) {
		this.lockExpiresTime = Long.parseLong(expires);
		log.info("lockName: {} expires: {} getLock sucessed", mutex, this.lockExpiresTime);
	}

}

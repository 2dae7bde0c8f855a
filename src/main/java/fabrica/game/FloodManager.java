/*
 * Rate-limits player actions by type, using static timestamps shared by the whole process and
 * indexed by the type constants 0 to 4. A check passes only when the current time is strictly
 * later than the last accepted time plus a timeout. On a pass it records the time; otherwise it
 * plays the deny sound and returns false.
 */
package fabrica.game;

import fabrica.C;

/** Used to limit request flood from player*/
public class FloodManager{
	public static final int Chat=0;
	public static final int Attack=1;
	public static final int GroundAction=2;
	public static final int ContainerAction=3;
	public static final int Reload=4;

	public static final long Timeout=500,LongTimeout=5000,ReloadTimeout=250,ShortTimeout=1000,MediumTimeout=3000;

	/**
	 * There is one slot per type constant, so a type outside 0..4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static long[]lastModified=new long[5];
	private static long[]lastCount=new long[5];

	public static void reset(int type){
		lastModified[type]=0;
	}

	/** Check  last modification time. If old enough allow action */
	public static boolean allowed(int type){
		final long time=System.currentTimeMillis();

		long timeOut=ShortTimeout;
		// Container actions use 500 ms, and every other type uses 1000 ms.
		if(type==ContainerAction){
			timeOut=Timeout;
		}

		if(time>lastModified[type]+timeOut){
			lastModified[type]=time;
			return true;
		}else{
			C.audio.deny();
			return false;
		}
	}

	public static boolean allowed(int type,long timeout){
		final long time=System.currentTimeMillis();
		if(time>lastModified[type]+timeout){
			lastModified[type]=time;
			return true;
		}else{
			C.audio.deny();
			return false;
		}
	}

	/** Allow long timeout actions. This does not check for period of time and count number of allowed requests. */
	public static boolean allowedLong(int type){
		final long time=System.currentTimeMillis();
		if(time>lastModified[type]+LongTimeout){
			lastModified[type]=time;
			return true;
		}else{
			C.audio.deny();
			return false;
		}
	}

	public static boolean allowed(int type,int minCount){
		return allowed(type,LongTimeout,minCount);
	}

	public static boolean allowed(int type,long timeout,int minCount){
		boolean allowed=true;
		final long time=System.currentTimeMillis();
		// The count goes up on every call, including denied ones. With minCount 3, a call after
		// the window has expired resets the count to 0. The next three calls inside the window
		// raise it to 3 and pass, and the fourth makes it 4 and is denied.
		lastCount[type]++;

		if(time>lastModified[type]+timeout){
			lastCount[type]=0;
			lastModified[type]=time;
		}else if(lastCount[type]>minCount){
			C.audio.deny();
			allowed=false;
		}

		return allowed;
	}
}

/*
 * Gates stack-trace printing behind a static debug flag set by init; until init(true) runs, traces
 * are suppressed.
 */
package cn.obbetor.market.base.exception;

/**
 * @description 异常处理类
 */
public final class Exceptions {
	
	private static boolean DEBUG;
	
	private Exceptions(){}
	
	public static void init(boolean debug){
		DEBUG = debug;
	}
	
	public static void printStackTrace(Throwable t) {
		if (DEBUG) {
			t.printStackTrace();
		}
		
	}
	
	
}

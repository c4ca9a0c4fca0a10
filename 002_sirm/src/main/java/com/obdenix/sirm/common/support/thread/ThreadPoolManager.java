/*
 * Hands out one fixed five-thread pool per name, created on first request and reused from a static
 * map; synchronizing the getter stops concurrent first calls from creating two pools for one name.
 */
package com.obdenix.sirm.common.support.thread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	
	private static Object lock = new Object();
	
	private static Map<String,ExecutorService> serviceMap = new HashMap<String, ExecutorService>();
	
	public synchronized static ExecutorService getExecutorService(String name){
		ExecutorService svc = serviceMap.get(name);
		if(svc==null){
			svc = Executors.newFixedThreadPool(5);
			serviceMap.put(name, svc);
		}
		return svc;
	}
	
	public static void shutdown(){
		Iterator<ExecutorService> its = serviceMap.values().iterator();
		while (its.hasNext()) {
			ExecutorService e = its.next();
			// Interrupts running tasks and discards queued ones.
			e.shutdownNow();
		}
	}
	
	
}

/*
 * Reports JVM heap figures as one formatted line and runs external commands. When asked to block,
 * execCommand starts two reader threads that drain the child's standard output and error into
 * optional caller lists. It then waits for the process and for both readers, and returns the exit
 * code; in every other case it returns -1.
 */
package com.obdenix.sirm.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * 系统工具类
 */
public class SystemUtil {

	/**
	 * 获取memory的信息
	 */
	public static String getMemoryInfo() {
		Runtime rt = Runtime.getRuntime();
		long currentheapSize = rt.totalMemory();
		long heapMaxSize = rt.maxMemory();
		long heapFreeSize = rt.freeMemory();
		// Pattern needs at least four integer digits with comma grouping, so after the division by
		// 1000 a value of 5 prints as "0,005.00".
		NumberFormat nf = new DecimalFormat("#0,000.00");

		String m = "HeapSize:" + nf.format(currentheapSize / 1000) + "\tMaxSize:" + nf.format(heapMaxSize / 1000)
				+ "\tFree:" + nf.format(heapFreeSize / 1000.0);
		return m;
	}
	
	/**
	 * 执行命令
	 * @param command
	 * @param block
	 */
	public static int execCommand(String command, boolean block) {
		return execCommand(command, block, null, null);
	}
	/**
	 * 执行命令
	 * @param command
	 * @param block
	 * @param inputStreamResources
	 * @param errorStreamResources
	 */
	public static int execCommand(String command, boolean block, List<String> inputStreamResources, List<String> errorStreamResources) {
		// Stays -1 when block is false, so a non-blocking call returns immediately without the
		// child's exit code.
		int exitValue = -1;
		Process convertProcess;
		try {
			convertProcess = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed launch also yields -1, the same value as the non-blocking case.
			return -1;
		}
		if (block) {
			// Both streams are read at once on separate threads so the child cannot stall writing
			// to a full pipe while waitFor is pending.
			final InputStream inputStream = convertProcess.getInputStream();
			final InputStream errorStream = convertProcess.getErrorStream();
			Thread inputReader = new Thread(new Runnable() {
				public void run() {
					BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
					try {
						String line = null;
						while ((line = br.readLine()) != null) {
							// A null list still lets the loop read every line, so output is
							// drained and discarded.
							if (inputStreamResources != null) {
								inputStreamResources.add(line);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			Thread errorReader = new Thread(new Runnable() {
				public void run() {
					BufferedReader br = new BufferedReader(new InputStreamReader(errorStream));
					try {
						String line = null;
						while ((line = br.readLine()) != null) {
							if (errorStreamResources != null) {
								errorStreamResources.add(line);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			inputReader.start();
			errorReader.start();
			// The reader threads are joined, so the lists hold every line when the exit value is
			// returned.
			try {
				exitValue = convertProcess.waitFor();
				inputReader.join();
				errorReader.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// On interrupt the reader threads are left running and the lists may be
				// incomplete.
				return -1;
			}
		}

		return exitValue;
	}
}

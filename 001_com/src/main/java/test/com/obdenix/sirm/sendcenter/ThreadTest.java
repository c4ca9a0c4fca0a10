/*
 * Starts three TempThread objects that each print a begin line with their tid, sleep 500 ms and
 * print an end line. It then waits three seconds, adds 100 to each tid and calls start on the same
 * three objects again.
 */
package test.com.obdenix.sirm.sendcenter;

import java.util.ArrayList;
import java.util.List;

public class ThreadTest {

	List<TempThread> testThreads = new ArrayList<TempThread>();

	public static void main(String[] args) {

		ThreadTest tt = new ThreadTest();
		tt.test();

		try {
			// Three seconds is well past each thread's 500 ms sleep, so every first run has ended
			// before reStart.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		tt.reStart();
	}

	public void test() {
		for (int i = 0; i < 3; i++) {
			TempThread tt = new TempThread(i);
			testThreads.add(tt);
			tt.start();
		}
	}

	public void reStart() {

		for (int i = 0; i < 3; i++) {
			TempThread tt = testThreads.get(i);
			tt.setTid(tt.getTid() + 100);
			tt.start();
		}

	}

	class TempThread extends Thread {

		private int tid;

		public TempThread(int id) {
			tid = id;
		}

		@Override
		public void run() {

			// TempThread is built without a Runnable, so Thread.run here does nothing.
			super.run();

			System.out.println("Thread begin.ID:" + tid);

			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			System.out.println("Thread end.ID:" + tid);
		}

		public int getTid() {
			return tid;
		}

		public void setTid(int tid) {
			this.tid = tid;
		}

	}

}

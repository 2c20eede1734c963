// Stand-in for Bukkit's scheduler.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();
	private List<Thread> threads = new ArrayList<Thread>();
	private long tick;

	public void runTask(JavaPlugin plugin, Runnable task) {
		runTaskLater(plugin, task, 1L);
	}

	public synchronized void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		tasks.computeIfAbsent(tick + delay, t -> new ArrayList<Runnable>()).add(task);
	}

	/**
	 * Real threads, but runUntilEmpty joins them.
	 */
	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		Thread thread = new Thread(task);
		threads.add(thread);
		thread.start();
	}

	/**
	 * Jumps straight to the next due tick; Bukkit waits out each tick.
	 */
	public void runUntilEmpty() throws InterruptedException {
		while (!threads.isEmpty() || !tasks.isEmpty()) {
			if (!threads.isEmpty()) {
				threads.remove(0).join();
			} else {
				Map.Entry<Long, List<Runnable>> due = tasks.pollFirstEntry();
				tick = due.getKey();
				for (Runnable task : due.getValue())
					task.run();
			}
		}
	}
}

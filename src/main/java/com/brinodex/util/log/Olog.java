/*
 * Static logger that builds each line from the time, the level tag, a caller tag and the text,
 * filters it by a minimum level, and sends it to the console and to an append-mode file.
 * setLogFile swaps the shared RandomAccessFile under the class lock, which writeToFile also takes,
 * so a write never sees a half-replaced file. getCaller walks the current thread's stack to build
 * a tag naming the calling code.
 */
package com.brinodex.util.log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Olog {
	public static boolean showTag = true;

	/**
	 * Shared append target; null when no file is open, and replaced only inside the synchronized
	 * setLogFile.
	 */
	private static RandomAccessFile logFile;

	private static String truncate(String text, int maxLength) {
		if (text != null && text.length() > maxLength) {
			// Keeps the first maxLength - 3 characters, e.g. a 5001-character tag with limit 5000
			// keeps 4997; null passes through unchanged.
			text = text.substring(0, maxLength - 3) + "";
		}
		return text;
	}

	private static void closeQuietly(Closeable thing) {
		if (thing != null) {
			try {
				thing.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe, so log() formats under a lock on this instance.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd HH:mm:ss.SSS");

	public enum Level {
		DEBUG("D", 1), INFO("I", 2), WARN("W", 3), ERROR("E", 4);

		private String tag;
		private int levelValue;

		Level(String tag, int levelValue) {
			this.tag = tag;
			this.levelValue = levelValue;
		}

		public int getLevelValue() {
			return levelValue;
		}

		public String getTag() {
			return tag;
		}
	}

	public static Level minLevel = Level.DEBUG;
	private static boolean consoleEnabled = true;
	private static boolean fileEnabled = true;

	// finds the first Olog frame and describes the frame stackDepth entries further down
	public static String getCaller(int stackDepth) {
		Boolean b0 = false;
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		String r = "Olog error!!!!!!!";
		for (int i = 0; i < sts.length; i++) {
			StackTraceElement st = sts[i];
			r = simpleClassName(st.getClassName());
			if (r.equals("Olog")) {
				int dd = i + stackDepth;
				if (dd < sts.length) {
					b0 = true;
					// fullStackTrace chooses between the full frame text (class, method, file and
					// line) and the short form "SimpleName/line", e.g. "ScopeCommandHandler/487".
					if (fullStackTrace) {
						r = sts[dd].toString();
					} else {
						r = simpleClassName(sts[dd].getClassName()) + "/" + sts[dd].getLineNumber();
					}
				}
				break;
			}
		}

		// r is overwritten on every frame scanned, so only the value set at the first Olog frame
		// counts; if no Olog frame exists or the offset runs past the stack end, b0 stays false
		// and the call throws.
		if (!b0) {
			throw new RuntimeException("Olog error!!!");
		}

		return r;
	}

	/**
	 * Strips the package: "a.b.Olog" gives "Olog"; a name with no dot is returned whole because
	 * lastIndexOf yields -1.
	 */
	private static String simpleClassName(String s) {
		return s.substring(s.lastIndexOf(".") + 1);
	}

	/**
	 * Returns 5 only for the empty tag and 4 for every other tag, whatever its length.
	 */
	public static int tagWidth(String tag) {
		if (tag.equals("")) {
			return 5;
		}
		return 4;
	}

	private static void printLine(boolean useErr, String line) {
		if (useErr) {
			System.err.println(line);
		} else {
			System.out.println(line);
		}
	}

	private synchronized static void writeToFile(String line) {
		RandomAccessFile file = logFile;
		if (file != null) {
			try {
				// Each line is encoded as UTF-8 with a newline; a failing write is printed and
				// does not reach the caller.
				file.write((line + "\n").getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void log(Level l, String tag, String message, boolean useErr) {
		// Levels compare by their numeric value, so a minLevel of WARN drops DEBUG and INFO.
		if (l.getLevelValue() >= minLevel.getLevelValue()) {
			String date;
			synchronized (timeFormat) {
				date = timeFormat.format(new Date());
			}
			// With showTag off the tag becomes empty, leaving nothing between the slash and the
			// colon.
			tag = truncate((showTag) ? tag : "", 5000);
			message = truncate(message, 100000);
			String line = date + " " + l.getTag() + "/" + tag + ": " + message;
			if (consoleEnabled) {
				printLine(useErr, line);
			}
			if (fileEnabled) {
				writeToFile(line);
			}
		}
	}

	private static boolean fullStackTrace = true;

	public static void setFullStackTrace(boolean b) {
		fullStackTrace = b;
	}

	public synchronized static void setLogFile(File file) throws IOException {
		// Any previous file is closed first; passing null only closes file output.
		if (logFile != null) {
			closeQuietly(logFile);
			logFile = null;
		}
		if (file != null) {
			try {
				// mode: "rw": 如果指定的文件不存在，则创建该文件，根据需要写入文件内容。如果指定的文件存在，则打开该文件，根据需要写入文件内容
				logFile = new RandomAccessFile(file, "rw");
				// Seeking to the current length makes later writes append instead of overwriting
				// existing content.
				logFile.seek(file.length());
			} catch (IOException e) {
				// fail
				closeQuietly(logFile);
				logFile = null;
				throw e;
			}
		}
	}

	public static void setConsoleEnabled(boolean consoleEnabled) {
		Olog.consoleEnabled = consoleEnabled;
	}

	public static void setFileEnabled(boolean fileEnabled) {
		Olog.fileEnabled = fileEnabled;
	}
}

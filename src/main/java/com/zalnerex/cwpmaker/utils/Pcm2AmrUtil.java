/*
 * Converts a PCM file to an AMR file using android.media.AmrInputStream, which is loaded and
 * called through reflection. The PCM stream is wrapped, the AMR header is written, and encoded
 * bytes are copied until read returns 0 or less. Any failure is only printed, and both files are
 * closed in the finally block.
 */
package com.zalnerex.cwpmaker.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Pcm文件转Amr文件 工具类
 */
public class Pcm2AmrUtil {

	private static final int KILO = 1024;

	public static void pcm2Amr(String PCMString, String AMRString) {
		InputStream pcmInput = null;
		FileOutputStream out = null;
		try {
			pcmInput = new FileInputStream(PCMString);
			out = new FileOutputStream(AMRString);
			Class c = Class.forName("android.media.AmrInputStream");
			Method[] methods = c.getMethods();
			Object test = c.getConstructor(new Class[] { InputStream.class }).newInstance(pcmInput);
			for (Method method : methods) {
				Class[] paramCls = method.getParameterTypes();
				if ("read".equals(method.getName())) {
					// Only the read(byte[], int, int) overload is used, so every other "read"
					// method is skipped.
					if (paramCls.length != 3) {
						continue;
					}
					byte[] buffer = new byte[4096];
					// These six bytes, "#!AMR\n", make up the AMR file header, which has to come
					// before any encoded frames.
					out.write('#'); // Magic Code
					out.write('!');
					out.write('A');
					out.write('M');
					out.write('R');
					out.write('\n');
					int len = 0;
					// Each call asks for at most KILO bytes into the buffer. The loop ends when
					// read returns 0 or -1.
					while ((len = (Integer) method.invoke(test, buffer, 0, KILO)) > 0) {
						out.write(buffer, 0, len);
					}
					break;
				}

			}
			out.close();
			// The AmrInputStream is closed through its reflected no-argument close method.
			for (Method method : methods) {
				if ("close".equals(method.getName())) {

					method.invoke(test);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (pcmInput != null) {
					pcmInput.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/* Stand-in for mobile-ffmpeg's FFmpeg: runs the system's ffmpeg program (stubs/, see README). */
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// One run at a time; cancel() may come from another thread and makes that run's code 255.
public class FFmpeg {
    private static final Object RUN_LOCK = new Object();
    private static Process process;
    private static boolean cancelled;
    private static int lastReturnCode;
    private static String lastCommandOutput = "";

    public static int execute(String[] arguments) {
        synchronized (RUN_LOCK) {
            String[] command = new String[arguments.length + 1];
            // Runs the ffmpeg program on the PATH as a child process, unlike mobile-ffmpeg, which
            // runs its bundled native library inside the app process.
            command[0] = "ffmpeg";
            System.arraycopy(arguments, 0, command, 1, arguments.length);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Process p = null;
            int code;
            try {
                synchronized (FFmpeg.class) {
                    cancelled = false;
                    p = new ProcessBuilder(command)
                            .redirectErrorStream(true)
                            .redirectInput(new File("/dev/null"))
                            .start();
                    process = p;
                }
                try (InputStream in = p.getInputStream()) {
                    in.transferTo(output);
                } catch (IOException ignored) {
                    // the stream closes when cancel() destroys the process
                }
                code = p.waitFor();
            } catch (IOException e) {
                output.writeBytes(e.toString().getBytes(StandardCharsets.UTF_8));
                code = 1;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                p.destroy();
                code = 255;
            }
            synchronized (FFmpeg.class) {
                if (cancelled) code = 255;
                process = null;
                lastReturnCode = code;
                lastCommandOutput = output.toString(StandardCharsets.UTF_8);
            }
            return code;
        }
    }

    public static synchronized void cancel() {
        if (process != null) {
            cancelled = true;
            process.destroy();
        }
    }

    public static synchronized int getLastReturnCode() {
        return lastReturnCode;
    }

    public static synchronized String getLastCommandOutput() {
        return lastCommandOutput;
    }
}

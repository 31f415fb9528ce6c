package com.quarinor.standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Surefire's listener: before the first test of the JVM it starts the stand-in servers in a
 * process of their own, so that they answer from the moment the app's Application starts, and it
 * ends that process after the last test.
 */
public class StandInListener extends RunListener {

    private Process process;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (listening()) {
            return;
        }
        String classPath = System.getProperty("surefire.test.class.path",
                System.getProperty("java.class.path"));
        process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java", "-Djava.awt.headless=true", "-cp", classPath,
                StandIns.class.getName())
                .inheritIO().start();
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    @Override
    public void testRunFinished(Result result) {
        if (process != null) {
            process.destroy();
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 20009)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

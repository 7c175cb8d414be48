package com.mi.AutoTest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs one command through sh and keeps what it printed for getOutput(); the output is "ERROR"
 * when the command failed.
 */
public class ShellExe {
    public static final String ERROR = "ERROR";
    private static String sOutput = ERROR;

    /** Returns the command's exit code. */
    public static int execCommand(String command) throws IOException {
        Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        String output = new String(in.readAllBytes()).trim();
        in.close();
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            exitCode = -1;
        }
        sOutput = exitCode == 0 ? output : ERROR;
        return exitCode;
    }

    public static String getOutput() {
        return sOutput;
    }
}

package com.mi.AutoTest;

import com.mi.AutoTest.items.TestD1SITO;
import com.mi.AutoTest.items.TestD1SITO.CommandResult;

/**
 * Runs a shell command line through sh (pipes allowed) with TestD1SITO's execCommand. The output
 * in successMsg is never null: "" when the command printed nothing or did not run.
 */
public class ShellUtils {

    /** Each output line ends with "\n". */
    public static CommandResult execCommand(String command) {
        CommandResult result = TestD1SITO.execCommand(command);
        if (result.successMsg == null) {
            result.successMsg = "";
        }
        return result;
    }

    /** The output lines joined with nothing between them. */
    public static CommandResult execCommandWithoutWrap(String command) {
        CommandResult result = execCommand(command);
        result.successMsg = result.successMsg.replace("\n", "");
        return result;
    }
}

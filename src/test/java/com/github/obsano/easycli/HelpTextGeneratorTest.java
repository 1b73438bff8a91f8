/*
 * Captures what ArgumentParser.printHelp writes to standard output and checks it line by line. It
 * is called once with an explicit class and once in the no-argument form, which follows the class
 * of the latest parse.
 */
package com.github.obsano.easycli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class HelpTextGeneratorTest {

    public static class Args {
        @Option(shortName = 'v', desc = "Verbose output")
        boolean verbose;
        @Option(longName = "count", desc = "How many")
        int count;
        @Option(shortName = 'o', longName = "out", desc = "Output file", defaultValue = "out.txt")
        String out;
        /**
         * Declared before input but given position 2, so the expected output shows parameters
         * sorted by position, not by declaration order.
         */
        @Parameter(position = 2, defaultValue = "fast")
        String mode;
        @Parameter(position = 1, required = true)
        String input;
    }

    public static class Other {
        @Option(longName = "other", desc = "Other option")
        String other;
    }

    @Test
    void printsOptionsAndParametersInPositionOrder() {
        String help = capture(() -> ArgumentParser.printHelp(Args.class));
        // \R matches any line separator, and split drops trailing empty strings, so the count
        // checked below covers content lines only.
        String[] lines = help.split("\\R");
        assertEquals("Options:", lines[0]);
        // " +" allows for any column padding, so only the order of names and text is fixed.
        assertTrue(lines[1].matches(" +-v +Verbose output"), lines[1]);
        assertTrue(lines[2].matches(" +--count +How many"), lines[2]);
        assertTrue(lines[3].matches(" +-o, --out +Output file \\(default: out.txt\\)"), lines[3]);
        assertEquals("Parameters:", lines[4]);
        assertTrue(lines[5].matches(" +input +\\(required\\)"), lines[5]);
        assertTrue(lines[6].matches(" +mode +\\(default: fast\\)"), lines[6]);
        assertEquals(7, lines.length);
    }

    @Test
    void printHelpWithoutClassFollowsLastParseEvenWhenItThrew() {
        ArgumentParser.parse(Args.class, new String[] {"in"});
        // This parse fails on --bad, yet the help below still shows Other, so the class is
        // remembered before the failure.
        assertThrows(ArgumentParserException.class, () -> ArgumentParser.parse(Other.class, new String[] {"--bad"}));
        String help = capture(ArgumentParser::printHelp);
        assertTrue(help.contains("--other"), help);
        assertFalse(help.contains("--count"), help);
    }

    /**
     * System.out is restored in finally even if the printer throws. The buffer is decoded with the
     * platform default charset.
     */
    private static String capture(final Runnable printer) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            printer.run();
        } finally {
            System.setOut(original);
        }
        return buffer.toString();
    }
}

package game;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One game.runNode process, typed into at its prompts as a user would. */
class Node implements AutoCloseable {
    /**
     * 90 seconds for each wait and for the process to end.
     */
    static final long DEADLINE_MS = 90000;
    /**
     * Every question the node asks ends in one of these, so counting them tells how many lines it
     * has asked for.
     */
    private static final Pattern PROMPT = Pattern.compile("Select: |command: ");

    private final Process _process;
    private final Writer _input;
    /**
     * A StringBuffer, because the reader thread appends while test threads read.
     */
    private final StringBuffer _output = new StringBuffer();
    private int _typed = 0;

    Node() throws IOException {
        // Same JVM and classpath as the test, so game.runNode is found. Its stderr goes straight
        // to the test's.
        _process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "game.runNode")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        _input = new OutputStreamWriter(_process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (Reader output = new InputStreamReader(_process.getInputStream(), StandardCharsets.UTF_8)) {
                // Read one char at a time, so prompts, which end without a newline, show up at
                // once.
                for (int c = output.read(); c != -1; c = output.read()) {
                    _output.append((char) c);
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** A planet [1] or ship [2] with its nick set and listening on the port. */
    static Node start(String kind, String nick, int port) throws IOException {
        Node node = new Node();
        node.type(kind);
        node.run("SETNICK " + nick);
        node.run("LISTEN " + port);
        return node;
    }

    /** The nick in a "NICK@address:port IS: nick" line. */
    static String nickIn(String line) {
        return line.substring(line.indexOf("IS: ") + 4);
    }

    /** Types a line once the prompt it answers has been printed. */
    void type(String line) {
        // A line typed ahead of its prompt would answer an earlier question. Wait until the
        // prompts outnumber the lines typed: the third line waits for the third prompt.
        waitFor("a prompt for " + line, () -> prompts().size() > _typed);
        _typed++;
        try {
            _input.write(line + "\n");
            _input.flush();
        } catch (IOException e) {
            fail(e);
        }
    }

    /** Types a command and returns what it printed up to the next prompt. */
    String run(String command) {
        type(command);
        waitFor("the prompt after " + command, () -> prompts().size() > _typed);
        List<int[]> prompts = prompts();
        // From the end of the prompt this command answered to the start of the next one. With
        // _typed = 3, that is from prompt index 2 to prompt index 3.
        return _output.substring(prompts.get(_typed - 1)[1], prompts.get(_typed)[0]);
    }

    /** Waits for the n-th complete output line that holds the text and returns it. */
    String expect(String text, int n) {
        waitFor(n + " lines with " + text, () -> lines(text).size() >= n);
        // n counts from 1.
        return lines(text).get(n - 1);
    }

    String expect(String text) {
        return expect(text, 1);
    }

    /** The complete output lines that hold the text. */
    List<String> lines(String text) {
        String output = _output.toString();
        List<String> lines = new ArrayList<>();
        // Drops the unfinished last line, so a half-printed line never matches. With no newline
        // yet, nothing is searched.
        for (String line : output.substring(0, output.lastIndexOf('\n') + 1).split("\n")) {
            if (line.contains(text)) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** Waits for the process to end and returns its exit code. */
    int exitCode() throws InterruptedException {
        if (!_process.waitFor(DEADLINE_MS, TimeUnit.MILLISECONDS)) {
            fail("node did not end; output:\n" + _output);
        }
        return _process.exitValue();
    }

    @Override
    public void close() {
        // Forcibly, so a node waiting at a prompt also ends.
        _process.destroyForcibly();
    }

    /** Start and end of each prompt printed so far. */
    private List<int[]> prompts() {
        List<int[]> prompts = new ArrayList<>();
        Matcher matcher = PROMPT.matcher(_output.toString());
        while (matcher.find()) {
            prompts.add(new int[] {matcher.start(), matcher.end()});
        }
        return prompts;
    }

    private void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + DEADLINE_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("waited in vain for " + what + "; output:\n" + _output);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                fail(e);
            }
        }
    }
}

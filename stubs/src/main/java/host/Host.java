// The stand-in host's main class: loads the plugin jar, ticks 20 times a second and runs console lines from standard input.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Host {
    private Host() {
    }

    public static void main(String[] args) throws Exception {
        HostServer server = new HostServer(new File("."), System.out::println);
        server.load(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long waiting = 0;
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            while (waiting == 0 && !lines.isEmpty()) {
                String line = lines.poll().stripLeading();
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                if (line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                try {
                    if (line.startsWith("wait ")) waiting = Long.parseLong(line.substring(5).trim());
                    else server.run(line);
                } catch (RuntimeException e) {
                    System.out.println("Error: " + e);
                }
            }
            server.tick();
            if (waiting > 0) waiting--;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
        }
    }
}

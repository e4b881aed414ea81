// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import org.bukkit.command.ConsoleCommandSender;

/**
 * The console: an op named CONSOLE whose messages print as "[CONSOLE] <text>".
 */
class StandinConsole implements ConsoleCommandSender {
    private final StandinServer server;

    StandinConsole(StandinServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[CONSOLE] " + message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }
}

package command;

import java.util.ArrayList;
import java.util.List;

import r2.ErrorCallback;
import r2.Transform;

/**
 * The settings to read back from the device, in the order they were registered.
 */
public class CommandRegistry {
    private final List<CommandNode> nodes = new ArrayList<>();

    public void add(CommandNode node) {
        nodes.add(node);
    }

    public void register(String name, ErrorCallback<String> handler) {
        add(new CommandNode(name, handler));
    }

    public void on(String name, ErrorCallback<String> handler) {
        register(name, handler);
    }

    public List<CommandNode> getNodes() {
        return nodes;
    }

    /**
     * Queries each node through query (command in, reply out) and applies the reply, then does the
     * same for the node's children.
     */
    public void readAll(Transform<String, String> query) {
        readAll(nodes, query);
    }

    private static void readAll(List<CommandNode> list, Transform<String, String> query) {
        for (CommandNode node : list) {
            node.apply(query.apply(node.getName() + "?"));
            readAll(node.getChildren(), query);
        }
    }
}

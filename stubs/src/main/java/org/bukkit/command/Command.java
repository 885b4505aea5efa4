// Stand-in for Paper's Command: the command that was run.
package org.bukkit.command;

public class Command {
}

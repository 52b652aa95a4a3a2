/* Stand-in for the Bukkit API: the state of a sign, whose edited lines update() writes to the block. */
package org.bukkit.block;

public class Sign extends BlockState {
    private final String[] lines;

    public Sign(Block block) {
        super(block);
        lines = block.lines.clone();
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    @Override
    public boolean update() {
        if (!block.getType().name().endsWith("_SIGN")) return false;
        System.arraycopy(lines, 0, block.lines, 0, lines.length);
        return true;
    }
}

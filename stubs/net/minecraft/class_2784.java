// Stand-in for the game server (not served): a world border: a square of the given size around its centre.
package net.minecraft;

public class class_2784 {
    private double size = 6.0E7;

    public double method_11965() {
        return size;
    }

    /** Host: the console's border command. */
    public void setSize(double size) {
        this.size = size;
    }

    public double method_11964() {
        return 0.0;
    }

    public double method_11980() {
        return 0.0;
    }

    public boolean method_11952(class_2338 pos) {
        double half = size / 2.0;
        return pos.x() >= method_11964() - half && pos.x() + 1 <= method_11964() + half
            && pos.z() >= method_11980() - half && pos.z() + 1 <= method_11980() + half;
    }
}

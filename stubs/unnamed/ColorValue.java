// Stand-in for the four-component value that the colour animators ColorAnimator and FourFloatEvaluator come with (unnamed.ColorValue; their library is served by no registry).
package unnamed;

public class ColorValue {
    public float first;
    public float second;
    public float third;
    public float fourth;

    public ColorValue(float first, float second, float third, float fourth) {
        set(first, second, third, fourth);
    }

    public void set(float first, float second, float third, float fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /** Whether both hold the same four components. */
    public static boolean isSame(ColorValue a, ColorValue b) {
        return a.first == b.first && a.second == b.second && a.third == b.third && a.fourth == b.fourth;
    }
}

// Stand-in for Minecraft 1.20.1's TypedActionResult (plain, written from the mod's calls): a result and a value.
package net.minecraft;

public class class_1271<T> {
    private final String result;
    private final T value;

    private class_1271(String result, T value) {
        this.result = result;
        this.value = value;
    }

    public static <T> class_1271<T> method_22428(T value) { return new class_1271<>("CONSUME", value); }
    public static <T> class_1271<T> method_22430(T value) { return new class_1271<>("PASS", value); }
    public static <T> class_1271<T> method_22431(T value) { return new class_1271<>("FAIL", value); }

    /** SUCCESS on the client (which swings the hand), CONSUME on the server. */
    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>(swingHand ? "SUCCESS" : "CONSUME", value);
    }

    public String result() { return result; }
}

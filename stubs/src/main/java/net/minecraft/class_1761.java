// Stand-in for Minecraft 1.20.1's ItemGroup (plain, written from the mod's calls): a creative tab with a name,
// an icon and the entries its collector adds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final EntryCollector entryCollector;

    private class_1761(Builder builder) {
        this.displayName = builder.displayName;
        this.icon = builder.icon;
        this.entryCollector = builder.entryCollector;
    }

    public class_2561 getDisplayName() { return displayName; }
    public class_1799 getIcon() { return icon.get(); }

    /** Runs the entry collector and answers what it added. */
    public List<class_1792> getEntries() {
        List<class_1792> items = new ArrayList<>();
        // Null display context, unlike Minecraft, which passes one holding the enabled features
        // and permissions.
        entryCollector.accept(null, items::add);
        return items;
    }

    public interface Entries {
        void method_45421(class_1792 item);
    }

    public interface EntryCollector {
        void accept(Object displayContext, Entries entries);
    }

    public static class Builder {
        private class_2561 displayName;
        private Supplier<class_1799> icon;
        private EntryCollector entryCollector = (context, entries) -> {};

        public Builder method_47317(EntryCollector collector) { this.entryCollector = collector; return this; }
        public Builder method_47320(Supplier<class_1799> icon) { this.icon = icon; return this; }
        public Builder method_47321(class_2561 displayName) { this.displayName = displayName; return this; }
        public class_1761 method_47324() { return new class_1761(this); }
    }
}

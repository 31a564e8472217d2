/*
 * Builds a fragment reflectively. A Builder collects typed values into one Bundle. Then build
 * instantiates the class through its no-argument constructor and attaches that Bundle as the
 * fragment's arguments.
 */
package login.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Builds a fragment of the given class with its arguments. create, builder and newFragment are
 * the same.
 */
public class FragmentFactory {

    public static Builder create(Class<?> fragmentClass) {
        return new Builder(fragmentClass);
    }

    public static Builder builder(Class<?> fragmentClass) {
        return create(fragmentClass);
    }

    public static Builder newFragment(Class<?> fragmentClass) {
        return create(fragmentClass);
    }

    public static class Builder {
        private final Class<?> fragmentClass;
        /**
         * Every put writes here. A later put under the same key replaces the earlier value,
         * whatever type either value has.
         */
        private final Bundle args = new Bundle();

        Builder(Class<?> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Builder put(String key, int value) {
            args.putInt(key, value);
            return this;
        }

        public Builder put(String key, long value) {
            args.putLong(key, value);
            return this;
        }

        public Builder put(String key, String value) {
            args.putString(key, value);
            return this;
        }

        public Builder putArg(String key, String value) {
            return put(key, value);
        }

        public Builder putInt(String key, int value) {
            return put(key, value);
        }

        public Builder putString(String key, String value) {
            return put(key, value);
        }

        /**
         * Adds all of the bundle's entries; null adds none.
         */
        public Builder withArgs(Bundle extras) {
            if (extras != null) {
                // putAll overwrites keys set by earlier puts, and later puts overwrite these in
                // turn.
                args.putAll(extras);
            }
            return this;
        }

        /**
         * A new instance through the fragment's no-argument constructor, with the arguments set.
         */
        public Fragment build() {
            try {
                // Throws the caught reflection exception for an abstract class or one without a
                // usable no-argument constructor. A class that is not a Fragment throws
                // ClassCastException instead, which the catch below does not handle.
                Fragment fragment = (Fragment) fragmentClass.getDeclaredConstructor().newInstance();
                fragment.setArguments(args);
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + fragmentClass.getName(), e);
            }
        }
    }
}

/*
 * Stores character and line spacing as two ints; copy makes an independent value and equals
 * compares both fields, with no other state involved.
 */
package com.jalsario.sticker.data.text;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class TextSpacing {
    private int character;
    private int line;

    public TextSpacing(final int character, final int line) {
        this.character = character;
        this.line = line;
    }

    /**
     * Both fields are primitives, so this copy shares nothing with the source.
     */
    public TextSpacing copy() {
        return new TextSpacing(character, line);
    }


    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == null || !(obj instanceof TextSpacing)) {
            return false;
        }

        if (this == obj) {
            return true;
        }
        // An instance of a subclass passes the instanceof check and is compared on these two
        // fields alone.
        TextSpacing textSpacing = ((TextSpacing) obj);
        return character == textSpacing.character
                && line == textSpacing.line;
    }

    public int getCharacter() {
        return this.character;
    }

    public int getLine() {
        return this.line;
    }

    public void setCharacter(final int character) {
        this.character = character;
    }

    public void setLine(final int line) {
        this.line = line;
    }
}

package mojo;

public class Screen extends Element
{
    /**
     * Bit 1 means paused, and it is set initially. Bit 2 means visible and bit 4 means focused.
     */
    private int flags = 1;
    int lastVersion;
    private int previousBits;
    public Screen parent;

    /** Switches to the parent screen, or exits the game when there is none. */
    protected void returnToParent()
    {
        if (parent == null)
        {
            AppContext.scheduleExit();
        }
        else
        {
            Game.instance.playClick();
            Game.instance.setScreen(parent);
        }
    }

    public void onKeyUp(int key)
    {
        // Only indices 1 and 2 act. Without a parent only 2 does, and it exits the game.
        if (key != 2 && key != 1)
            return;

        Screen parent = this.parent;
        if (parent == null)
        {
            if (key == 2)
                returnToParent();

            return;
        }

        returnToParent();
    }

    public void onScroll(int delta) {}

    /** Per-frame logic, run by the engine once a frame. */
    public void update() {}

    /** Per-frame drawing, run by the render loop after update. */
    public void draw() {}

    /** Trackball motion along x, 16.16 fixed point. */
    public void onTrackball(int delta) {}

    public void onKey(int keyCode) {}

    public void onPointerMove(int x, int y) {}

    public final void setPaused(boolean paused)
    {
        if (((flags & 1) != 0) == paused)
            return;

        if (paused)
            flags |= 1;
        else
        {
            flags &= ~1;
            this.onResume();

            // The resize runs at most once per frame count and records Game.lastFrame.
            if (Game.lastFrame > lastVersion)
            {
                lastVersion = Game.lastFrame;

                int width = AppContext.getScreenWidth();
                int height = AppContext.getScreenHeight();
                onResize(width, height);
            }
        }
    }

    public final void setVisible(boolean visible)
    {
        if (((flags & 2) != 0) == visible)
            return;

        if (visible)
        {
            flags |= 2;
            onShow();
            // The resume hook runs after onShow.
            AppContext.onResumeHook();
        }
        else
        {
            flags &= ~2;
            onHide();
        }
    }

    public final void setFocused(boolean focused)
    {
        if (((flags & 4) != 0) == focused)
            return;

        if (focused)
        {
            flags |= 4;
            onFocus();
        }
        else
            flags &= ~4;
    }

    public void handleAxes(int[] states)
    {
        int x = states[0];
        int y = states[1];

        // The first stick is read from states 0 and 1. When it is centred, the second stick in
        // states 2 and 3 is used.
        if (x == 0 && y == 0)
        {
            x = states[2];
            y = states[3];
        }

        // Filter stick inputs that could register in the dead zone.
        int bits = 0;

        // Deflection beyond ±15698 counts. Bit 64 means positive x, 32 negative x, 16 positive y
        // and 8 negative y. Negatives are flipped so both hold magnitudes.
        if (x > 15698)
            bits |= 64;
        else if (x < -15698)
        {
            bits |= 32;
            x = -x;
        }
        else
            x = 0;

        if (y > 15698)
        {
            bits |= 16;
        }
        else if (y < -15698)
        {
            bits |= 8;
            y = -y;
        }
        else
            y = 0;

        // Keep only the dominant axis when both are deflected.
        if ((bits & (8|16)) != 0 && (bits & (32|64)) != 0)
        {
            // Only the larger magnitude is kept. A tie keeps the y bits, and 96 is 32|64.
            if (x > y)
                bits &= 96;
            else
                bits &= 24;
        }

        x = states[4];
        y = states[5];
        if (x != 0 || y != 0)
        {
            // This folds bit 15 into the value shifted down by 16. For example, 0x10000 or 0x8000
            // sets bit 14 for x and bit 15 for y.
            int u = x >> 15;
            int v = y >> 15;
            x >>= 16;
            y >>= 16;
            x |= u & 1;
            y |= v & 1;
            x <<= 14;
            y <<= 15;
            bits |= x;
            bits |= y;
        }

        // Report each changed bit as pressed or released.
        int delta = previousBits ^ bits;
        // previousBits is updated before the callbacks run, and changed bits are reported lowest
        // first.
        if (delta != 0)
        {
            previousBits = bits;
            while (delta != 0)
            {
                int lowest = delta & -delta;
                delta &= ~lowest;
                // This is the bit index. For example, lowest = 16 gives 4.
                int i = Integer.bitCount(lowest - 1);
                if ((lowest & bits) != 0)
                    onAxisDown(i);
                else
                    onKeyUp(i);
            }
        }
    }

    public void onResume()
    {
    }

    /** A stick or trigger pressed past its threshold acts as that key. */
    public void onAxisDown(int key)
    {
        onKey(key);
    }

    @Override
    public void citrus() {}

    public void onHide()
    {
    }

    public void release()
    {
    }

    public void onFocus()
    {
    }

    public void onPointerUp(int x, int y) {}

    public void onFrame()
    {
    }

    public void onChar(char ch) {}

    public void onShow()
    {
    }

    public void onResize(int width, int height)
    {
        // Adjust rendering to the new client size.
        Game.instance.adjustViewport();
    }

    public int mapKeyCode(int keyCode)
    {
        // Key code 8 maps to the same value as space.
        if (keyCode == 8)
            return 7;

        if (keyCode == 9)
            return 2;

        // Character keys carry bit 16; space and W, A, S, D are remapped.
        if ((keyCode & 0x10000) != 0)
        {
            // 0xeffff clears bit 16. For example, 0x10041 gives 65, which maps to 5. Lowercase
            // codes pass through unchanged.
            int character = keyCode & 0xeffff;
            if (character == 32)
                return 7;

            if (character == 65)
                return 5;

            if (character == 68)
                return 6;

            if (character == 83)
                return 4;

            if (character == 87)
                return 3;
        }

        return keyCode;
    }

    public void onPointerDown(int x, int y) {}
}

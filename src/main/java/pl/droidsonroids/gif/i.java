package pl.droidsonroids.gif;

public final class i {
    public static final class a_2 {
        /**
         * Each index is a position in the attribute array that follows it.
         */
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        /**
         * The attribute arrays list the attribute ids in the order those indices refer to.
         */
        public static final int[] GifTextureView = new int[]{
                2130903217,
                2130903236
        };

        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;
        public static final int[] GifView = new int[]{
                2130903215,
                2130903318
        };
    }
}

package com.norrelia.waveview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int waveAmplitude = 2130969679;
        public static final int waveBackgroundColor = 2130969680;
        public static final int waveColor = 2130969681;
        public static final int waveDensity = 2130969683;
        public static final int waveFrequency = 2130969684;
        public static final int waveNumberOfWaves = 2130969685;
        public static final int wavePhaseShift = 2130969688;
        public static final int wavePrimaryLineWidth = 2130969689;
        public static final int waveSecondaryLineWidth = 2130969690;
        public static final int waveXAxisPositionMultiplier = 2130969693;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] WaveView;
        public static final int WaveView_waveAmplitude = 0;
        public static final int WaveView_waveBackgroundColor = 1;
        public static final int WaveView_waveColor = 2;
        public static final int WaveView_waveDensity = 3;
        public static final int WaveView_waveFrequency = 4;
        public static final int WaveView_waveNumberOfWaves = 5;
        public static final int WaveView_wavePhaseShift = 6;
        public static final int WaveView_wavePrimaryLineWidth = 7;
        public static final int WaveView_waveSecondaryLineWidth = 8;
        public static final int WaveView_waveXAxisPositionMultiplier = 9;

        static {
            WaveView = new int[]{2130969679, 2130969680, 2130969681, 2130969683, 2130969684, 2130969685, 2130969688, 2130969689, 2130969690, 2130969693};
        }

        private styleable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820595;

        private string() {
        }
    }
}

// Stands in for the sound card's mixer provider: the machine has no sound device, so this
// javax.sound.sampled service offers one mixer whose lines play PCM silently in real time.
package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class StandInMixerProvider extends MixerProvider {
    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {StandInMixer.INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // null asks for the provider's default mixer, which is the only one.
        if (info == null || info.equals(StandInMixer.INFO)) return StandInMixer.INSTANCE;
        throw new IllegalArgumentException("Mixer not provided: " + info);
    }
}

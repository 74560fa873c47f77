// Stand-in for com.vdocipher.aegis.media.Track of the VdoCipher player SDK (DRM video player and
// offline downloads): a media track. The app only names the type in onTracksChanged.
package com.vdocipher.aegis.media;

public class Track {
}

package quality

/**
 * Chooses the video quality; PlayerConfig.videoQualitySelector holds one.
 */
interface VideoQualitySelector

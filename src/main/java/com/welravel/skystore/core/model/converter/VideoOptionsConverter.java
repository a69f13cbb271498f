/*
 * Converts the server's video-options response into a wrapper holding one VideoOptionsVO for HD
 * and one for SD. Each definition is chosen by scanning the video list for the first item whose
 * definition string matches. getVideoOptions then combines that item's own download link, size and
 * definition with the four adult-PIN links that sit on the options object itself, so HD and SD
 * share the same PIN endpoints. A definition with no matching item yields null in its slot of the
 * wrapper.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.VideoOptionsVO;
import com.welravel.skystore.core.model.vo.client.VideoOptionsWrapperVO;
import com.welravel.skystore.core.model.vo.server.video.ServerVideoItem;
import com.welravel.skystore.core.model.vo.server.video.ServerVideoOptions;
import com.welravel.skystore.core.model.vo.server.video.ServerVideoOptionsContent;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.user.video.VideoDefinition;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;
import java.util.Map;

public class VideoOptionsConverter implements Converter<ServerVideoOptionsContent, VideoOptionsWrapperVO> {

    @Override
    public VideoOptionsWrapperVO convertFromServerVO(ServerVideoOptionsContent serverVO, Map<String, String> mapLinkSourceInfo) {
        ServerVideoOptions serverVideoOptions = serverVO.getContent();
        return VideoOptionsWrapperVO.Builder.aVideoOptionsWrapperVO().
                hdVideoOptions(getVideoOptions(getHDVideoItem(serverVideoOptions.getVideos()), serverVideoOptions)).
                sdVideoOptions(getVideoOptions(getSDVideoItem(serverVideoOptions.getVideos()), serverVideoOptions)).
                build();
    }

    private VideoOptionsVO getVideoOptions(ServerVideoItem serverVideoItem, ServerVideoOptions serverVideoOptions) {
        if(serverVideoItem != null) {
            // The download endpoint comes from the item's own links under the Video rel type,
            // falling back to HypermediaLink.EMPTY when none is present.
            final HypermediaLink downloadHL = HypermediaLink.findWithRelType(serverVideoItem.getLinks(), RelType.Video).or(HypermediaLink.EMPTY);
            final double downloadSize = serverVideoItem.getDownloadSize();
            final String videoDefiniton = serverVideoItem.getDefinition();
            // The PIN lookups read the options-level links, not the item's, and pass them through
            // SanitizationUtils.sanitizeList before searching; each missing PIN link is replaced
            // by HypermediaLink.EMPTY in the builder below.
            final Optional<HypermediaLink> adultPin = HypermediaLink.findWithRelType(SanitizationUtils.sanitizeList(serverVideoOptions.getLinks()), RelType.AdultPin);
            final Optional<HypermediaLink> adultPinCheck = HypermediaLink.findWithRelType(SanitizationUtils.sanitizeList(serverVideoOptions.getLinks()), RelType.AdultPinCheck);
            final Optional<HypermediaLink> adultPinIgnore = HypermediaLink.findWithRelType(SanitizationUtils.sanitizeList(serverVideoOptions.getLinks()), RelType.AdultPinIgnore);
            final Optional<HypermediaLink> adultPinSet = HypermediaLink.findWithRelType(SanitizationUtils.sanitizeList(serverVideoOptions.getLinks()), RelType.AdultPinSet);
            return VideoOptionsVO.Builder.aVideoOptionsVO().
                        adultPinEndpoint(adultPin.or(HypermediaLink.EMPTY)).
                        adultPinCheckEndpoint(adultPinCheck.or(HypermediaLink.EMPTY)).
                        pinIgnoreUrl(adultPinIgnore.or(HypermediaLink.EMPTY)).
                        adultPinSetEndpoint(adultPinSet.or(HypermediaLink.EMPTY)).
                        endpoint(downloadHL).
                        downloadSize(downloadSize).
                        definition(videoDefiniton).
                        build();
        }
        return null;
    }

    /**
     * Linear scan that returns the first item whose definition equals the string form of
     * VideoDefinition.SD exactly, case included; later SD items are ignored, and null means none
     * matched.
     */
    private ServerVideoItem getSDVideoItem(final List<ServerVideoItem> serverVideoItems) {
        for (ServerVideoItem serverVideoItem : serverVideoItems) {
            if (VideoDefinition.SD.toString().equals(serverVideoItem.getDefinition())) {
                return serverVideoItem;
            }
        }

        return null;
    }

    /**
     * Same scan as getSDVideoItem but against VideoDefinition.HD, e.g. a list ordered [SD, HD]
     * returns the second item.
     */
    private ServerVideoItem getHDVideoItem(final List<ServerVideoItem> serverVideoItems) {
        for (ServerVideoItem serverVideoItem : serverVideoItems) {
            if (VideoDefinition.HD.toString().equals(serverVideoItem.getDefinition())) {
                return serverVideoItem;
            }
        }

        return null;
    }
}

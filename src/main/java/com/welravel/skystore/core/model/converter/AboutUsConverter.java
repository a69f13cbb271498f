/*
 * Turns the banner list of a hero-items response into About Us banner view models, one per banner
 * and in the same order. Missing text lines become empty strings, and a missing image or video
 * link falls back to the href of HypermediaLink.EMPTY. The headers are ignored.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.AboutUsBannerVO;
import com.welravel.skystore.core.model.vo.server.hero.ServerBannerItem;
import com.welravel.skystore.core.model.vo.server.hero.ServerHeroItemsContent;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AboutUsConverter implements Converter<ServerHeroItemsContent, List<AboutUsBannerVO>> {

    @Override
    public List<AboutUsBannerVO> convertFromServerVO(ServerHeroItemsContent serverHeroItemsContent, Map<String, String> headers) {
        List<ServerBannerItem> serverBannerItems = serverHeroItemsContent.getContent().getBanners();
        List<AboutUsBannerVO> viewModels = new ArrayList<>(serverBannerItems.size());
        for (ServerBannerItem serverBannerItemVO : serverBannerItems) {
            // Each banner's links are searched separately for its first image and video relation.
            Optional<HypermediaLink> imageLink = HypermediaLink.findWithRelType(serverBannerItemVO.getLinks(), RelType.Image);
            Optional<HypermediaLink> videoLink = HypermediaLink.findWithRelType(serverBannerItemVO.getLinks(), RelType.Video);

            String topText = serverBannerItemVO.getTextLine1() != null ? serverBannerItemVO.getTextLine1() : "";
            String bottomText = serverBannerItemVO.getTextLine2() != null ? serverBannerItemVO.getTextLine2() : "";

            viewModels.add(AboutUsBannerVO.Builder.aFindOutMoreBannerVO()
                            .id(serverBannerItemVO.getId())
                            .topText(topText)
                            .bottomText(bottomText)
                            .imageEndpoint(imageLink.or(HypermediaLink.EMPTY).getHRef())
                            .videoEndpoint(videoLink.or(HypermediaLink.EMPTY).getHRef())
                            .build()
            );
        }
        return viewModels;
    }
}

/*
 * Converts a server hero-items response into one sign-in banner value per server banner, in the
 * same order, copying the id and both text lines and taking the href of each banner's Image link.
 */
package com.welravel.skystore.core.model.converter

import com.welravel.skystore.core.model.vo.client.LandingSignInBannerVO
import com.welravel.skystore.core.model.vo.server.hero.ServerHeroItemList
import com.welravel.skystore.core.model.vo.server.hero.ServerHeroItemsContent
import com.welravel.skystore.models.HypermediaLink
import com.welravel.skystore.models.RelType

class LandingSignInConverter :
    Converter<ServerHeroItemsContent, List<LandingSignInBannerVO>> {
    override fun convertFromServerVO(
        from: ServerHeroItemsContent,
        headers: MutableMap<String, String>
    ): List<LandingSignInBannerVO> {
        val content: ServerHeroItemList = from.content
        val banners = content.banners
        val list = ArrayList<LandingSignInBannerVO>(banners.size)
        for (item in banners) {
            // A banner without an Image link is still kept, and it takes the href of the empty
            // link instead of being dropped.
            val imageLink = HypermediaLink.findWithRelType(item.links, RelType.Image)
            list.add(
                LandingSignInBannerVO(
                    item.id,
                    item.textLine1,
                    item.textLine2,
                    imageLink.or(HypermediaLink.EMPTY).hRef
                )
            )
        }
        return list
    }
}

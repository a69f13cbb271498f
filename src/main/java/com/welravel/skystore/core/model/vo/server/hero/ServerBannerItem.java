/*
 * Describes one hero banner entry, with its own id, the id of its banner list, a title, two text
 * lines, a rel string, an asset type, a catalog section and hypermedia links. ServerHeroItemList
 * groups these entries and ServerHeroItemsContent wraps that list. Every field is set once in the
 * constructor and only read through getters.
 */
package com.welravel.skystore.core.model.vo.server.hero;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

@Deprecated
public class ServerBannerItem {
    private String id;
    private String bannerListId;
    private String assetTitle;
    private String textLine1;
    private String textLine2;
    private String rel;
    private List<HypermediaLink> links;
    private String assetType;
    private String catalogSection;

    /**
     * links comes last among the parameters but is assigned in the middle, so callers must pass
     * arguments in parameter order: rel, assetType, catalogSection, then links.
     */
    public ServerBannerItem(String id, String bannerListId, String assetTitle, String textLine1,String textLine2, String rel, String assetType, String catalogSection, List<HypermediaLink> links) {
        this.id = id;
        this.bannerListId = bannerListId;
        this.assetTitle = assetTitle;
        this.textLine1 = textLine1;
        this.textLine2 = textLine2;
        this.rel = rel;
        this.links = links;
        this.assetType = assetType;
        this.catalogSection = catalogSection;
    }

    /**
     * Private, so outside code can only build a banner through the full constructor; an instance
     * made this way has every field null.
     */
    private ServerBannerItem(){}

    public String getId() {
        return id;
    }

    public String getBannerListId(){
        return bannerListId;
    }

    public String getTextLine1() {
        return textLine1;
    }

    public String getTextLine2() {
        return textLine2;
    }

    public String getRel() {
        return rel;
    }

    public String getAssetTitle() {
        return assetTitle;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getCatalogSection() {
        return catalogSection;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }
}

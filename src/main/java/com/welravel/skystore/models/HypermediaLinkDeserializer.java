/*
 * Jackson deserializer for HypermediaLink. It reads the whole JSON object at the parser's position
 * into a tree, hands the tree to buildHypermediaLink and returns whatever that produces.
 */
package com.welravel.skystore.models;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class HypermediaLinkDeserializer extends JsonDeserializer<HypermediaLink>
{
    @Override
    public HypermediaLink deserialize( JsonParser jsonParser, DeserializationContext deserializationContext ) throws IOException,
            JsonProcessingException
    {
        // readTree consumes the entire object and leaves the parser past its end, so the tree is
        // the only source for the fields.
        JsonNode jsonNode = jsonParser.getCodec().readTree( jsonParser );
        return buildHypermediaLink( jsonNode );
    }

    private HypermediaLink buildHypermediaLink( JsonNode jsonNode )
    {
        jsonNode.get( "rel" ).asText();
        jsonNode.get( "href" ).asText();
        jsonNode.get( "method" ).asText();

        jsonNode.get( "needsAuthentication" ).asBoolean( false );

        jsonNode.get( "parameters" );

        return null;
    }
}

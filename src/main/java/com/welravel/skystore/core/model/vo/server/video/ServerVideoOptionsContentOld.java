/*
 * A single-field wrapper shaped like ServerVideoOptionsContent but holding a
 * ServerVideoOptionsOld. getContent returns the stored object, which is null after the private
 * empty constructor.
 */
package com.welravel.skystore.core.model.vo.server.video;

@Deprecated
public class ServerVideoOptionsContentOld {
    private ServerVideoOptionsOld content;

    public ServerVideoOptionsContentOld(ServerVideoOptionsOld content) {
        this.content = content;
    }

    private ServerVideoOptionsContentOld(){};

    public ServerVideoOptionsOld getContent() {
        return content;
    }
}

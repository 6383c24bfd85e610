// Stand-in for the client of the workspace's AI service (NFAL): no server is reached. Its token
// endpoint is played here: a refresh token is traded for a new access token.
package com.ninefolders.service.api

import com.ninefolders.hd3.domain.entity.NfalToken
import java.util.UUID

class NfalManager {
    /** A new access token for [token]'s refresh token; null when it has none. */
    fun refreshToken(token: NfalToken): NfalToken? =
        if (token.refreshToken.isEmpty()) null else token.copy(pAccessToken = "access-" + UUID.randomUUID())
}

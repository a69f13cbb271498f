package chunk

import androidx.media3.exoplayer.dash.DashChunkSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import datasource.DataSourceFactoryProvider

/**
 * The DASH chunk sources of a stream, loading their chunks through the provider's data sources.
 */
class ChunkSourceFactoryProvider(private val dataSourceFactoryProvider: DataSourceFactoryProvider) {
    fun createChunkSourceFactory(): DashChunkSource.Factory =
        DefaultDashChunkSource.Factory(dataSourceFactoryProvider.createDataSourceFactory())
}

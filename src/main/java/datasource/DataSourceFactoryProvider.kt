package datasource

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener

/**
 * The data sources a stream's chunks load through: network URLs over [httpDataSourceFactory],
 * other schemes (files, assets, content) as media3's default data source reads them, each load
 * reported to [transferListener].
 */
class DataSourceFactoryProvider(
    private val context: Context,
    private val httpDataSourceFactory: HttpDataSource.Factory,
    private val transferListener: TransferListener,
) {
    fun createDataSourceFactory(): DataSource.Factory =
        DefaultDataSource.Factory(context, httpDataSourceFactory).setTransferListener(transferListener)
}

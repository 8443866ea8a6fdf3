/*
 * Creates a new PooledDatabase on each call; JdbcClient shuts it down after use.
 */
package esri.workflow.enterprise.da.jdbc

import play.api.Configuration
import play.api.db.{Database, PooledDatabase}

class PooledDBFactoryImpl extends DBFactory {
  override def getDatabase(name: String, config: Configuration): Database = {
    new PooledDatabase(name, config)
  }
}

package esri.workflow.utils

import java.util.regex.Pattern

import javax.inject.Inject

import scala.collection.immutable.TreeMap
import scala.util.matching.Regex

class WMXStringUtils @Inject()() {

  // Each key that stands as a whole name becomes its value, in one pass.
  def replaceSchemaName(statement: String, tableMap: TreeMap[String, String]): String =
    if (tableMap.isEmpty) statement
    else tableMap.keys.map(Pattern.quote).mkString("(?<!\\w)(?:", "|", ")(?!\\w)").r
      .replaceAllIn(statement, m => Regex.quoteReplacement(tableMap(m.matched)))
}

package calbevan

/**
 * Named token; ChannelSupport keeps one shared instance per name and callers compare by reference.
 */
class Symbol(val symbol: String)

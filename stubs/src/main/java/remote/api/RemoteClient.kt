// Stand-in for remote.api.RemoteClient (the maker's HTTP client for hashtag pages).
package remote.api

class RemoteClient

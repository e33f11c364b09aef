/*
 * Declares SearchCallback as an interface with no members, so implementing it requires no methods.
 */
package app.flare.flare.mainactivity

interface SearchCallback {

}

/*
 * A search response is simply an ArrayList of SearchResponseModelItem entries.
 */
package com.lanrevan.myathath.search.model

import java.util.ArrayList

class SearchResponseModel : ArrayList<SearchResponseModelItem>()

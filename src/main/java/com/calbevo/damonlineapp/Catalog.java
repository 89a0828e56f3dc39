/*
 * Holds one catalogue lot's values in fields that the constructor fills all at once; the class has
 * no behaviour of its own. next_bid, increment, euro_value and iswatching are package-private, so
 * only classes in this package can read them directly.
 */
package com.calbevo.damonlineapp;

public class Catalog {

	

	public String description;
	public int lot_id;
	public int auction_id;
	public String catalog_code;
	public String amounts;
	public int lot_bid;
	public int lot_bidder;
	public int auto_bid;
	public int auto_bidder;
	int next_bid;
	int increment;
	double euro_value;
	boolean iswatching;
	public int my_bid;
	
	
	public Catalog(
			String description,
			int lot_id,
			int auction_id, 
			String catalog_code, 
			String amounts,
			int lot_bid,
			int lot_bidder, 
			int auto_bid,
			int auto_bidder,
			int next_bid,
			int increment,
			double euro_value,
			boolean iswatching,
			int my_bid
		){

		this.description = description;
		this.lot_id = lot_id;
		this.auction_id = auction_id;
		this.catalog_code = catalog_code;
		this.amounts = amounts;
		this.lot_bid = lot_bid;
		this.lot_bidder = lot_bidder;
		this.auto_bid = auto_bid;
		this.auto_bidder = auto_bidder;
		this.next_bid = next_bid;
		this.increment = increment; 
		this.euro_value = euro_value;
		this.iswatching = iswatching;
		this.my_bid = my_bid;
		
	}
	
	
}

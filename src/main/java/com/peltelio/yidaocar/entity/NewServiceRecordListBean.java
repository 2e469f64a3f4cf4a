/*
 * A list type whose elements are NewServiceRecordBean records, each holding an order's id, name,
 * image, payment time and amount, plus several int codes. The outer class adds nothing to
 * ArrayList; it only gives that list a named, non-generic type.
 */
package com.peltelio.yidaocar.entity;

import java.util.ArrayList;

public class NewServiceRecordListBean extends ArrayList<NewServiceRecordListBean.NewServiceRecordBean> {
	
		/**
		 * Plain holder with one getter and setter per field and no checks; int fields start at 0
		 * and String fields at null until set.
		 */
		public static class NewServiceRecordBean{
			/**
			 * buy_type, is_comment, order_source, selfsupport and state are int codes whose
			 * meanings are not defined in this class.
			 */
			private int buy_type=0;
			private String image;
			private int is_comment=0;
			private String name;
			private String order_id;
			private int order_source=0;
			/**
			 * Payment time and amount are stored as strings; nothing here parses or formats them.
			 */
			private String pay_time;
			private String payed_amount;
			private String replace_name;
			private int selfsupport=0;
			private int state=0;
			
			public int getBuy_type() {
				return buy_type;
			}
			public void setBuy_type(int buy_type) {
				this.buy_type = buy_type;
			}
			public String getImage() {
				return image;
			}
			public void setImage(String image) {
				this.image = image;
			}
			public int getIs_comment() {
				return is_comment;
			}
			public void setIs_comment(int is_comment) {
				this.is_comment = is_comment;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getOrder_id() {
				return order_id;
			}
			public void setOrder_id(String order_id) {
				this.order_id = order_id;
			}
			public int getOrder_source() {
				return order_source;
			}
			public void setOrder_source(int order_source) {
				this.order_source = order_source;
			}
			public String getPay_time() {
				return pay_time;
			}
			public void setPay_time(String pay_time) {
				this.pay_time = pay_time;
			}
			public String getPayed_amount() {
				return payed_amount;
			}
			public void setPayed_amount(String payed_amount) {
				this.payed_amount = payed_amount;
			}
			public String getReplace_name() {
				return replace_name;
			}
			public void setReplace_name(String replace_name) {
				this.replace_name = replace_name;
			}
			public int getSelfsupport() {
				return selfsupport;
			}
			public void setSelfsupport(int selfsupport) {
				this.selfsupport = selfsupport;
			}
			public int getState() {
				return state;
			}
			public void setState(int state) {
				this.state = state;
			}
			
		}
}

package com.ralnelor.cheche.android.util;

import com.ralnelor.cheche.android.model.OpenArea;

import java.util.Comparator;

/**
 * 需要对列表进行排序
 *
 *
 */
public class PinyinComparator implements Comparator<OpenArea> {

	@Override
	public int compare(OpenArea o1, OpenArea o2) {
		// Only the first letter of the pinyin is compared, case-insensitively. "@" sorts first and
		// "#" last; the same first letter sorts equal. An empty or null pinyin throws.
		if(o1.getPinyin().substring(0, 1).toUpperCase().equals(o2.getPinyin().substring(0, 1).toUpperCase())){
			return 0;
		}else if(o1.getPinyin().substring(0, 1).toUpperCase().equals("@")||o2.getPinyin().substring(0,1).toUpperCase().equals("#")){
			return -1;
		}else if(o1.getPinyin().substring(0,1).toUpperCase().equals("#")||o2.getPinyin().substring(0,1).toUpperCase().equals("@")){
			return  1;
		}else{
			return o1.getPinyin().substring(0, 1).toUpperCase()
					.compareTo(o2.getPinyin().substring(0, 1).toUpperCase());
		}
		
	}

}

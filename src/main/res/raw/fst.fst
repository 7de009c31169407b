0	1	ni	你	0.1
1	2	hao	好	0.1
0	3	zhong	中	0.2
3	2	guo	国	0.1
0	4	xie	谢	0.3
4	2	xie	谢	0.1
0	5	zai	再	0.4
5	2	jian	见	0.1
0	2	wo	我	0.2
0	2	de	的	0.1
2
